/*
 * Java proxy for a Go record with a single Token string, reached through native getToken and
 * setToken calls and tracked by Seq via its reference number; equals, hashCode and toString each
 * read only that one field.
 */
package jalriren;

import go.Seq;

import java.util.Arrays;

public final class TokenModel implements Seq.Proxy {
    static {
        Jalriren.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    TokenModel(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public TokenModel() {
        this.refnum = __New();
        Seq.trackGoRef(this.refnum, this);
    }

    private static native int __New();

    public final native String getToken();

    public final native void setToken(String str);

    /**
     * Two proxies are equal when their tokens are both null or equal strings, whatever their
     * refnum.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof TokenModel)) {
            return false;
        }
        TokenModel that = (TokenModel) o;

        // Check field Token:string
        String thisToken = this.getToken();
        String thatToken = that.getToken();
        if (thisToken == null) {
            if (thatToken != null) {
                return false;
            }
        } else if (!thisToken.equals(thatToken)) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        return Arrays.hashCode(new Object[]{
                getToken()
        });
    }

    /**
     * A token abc gives TokenModel{Token:abc,}, keeping the trailing comma the other models also
     * emit.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("TokenModel").append("{");
        b.append("Token:").append(getToken()).append(",");
        return b.append("}").toString();
    }
}
