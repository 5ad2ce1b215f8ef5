/*
 * Java proxy for a login record kept in Go through a gomobile binding, holding only a reference
 * number while all thirteen string fields are read and written by native calls. The constructors
 * register the number with Seq, and incRefnum raises the Go reference count each time the proxy
 * goes back to Go. Apart from Status and Msg, the fields match those of DataModel, and equals,
 * hashCode and toString all walk the same thirteen getters, Status first.
 */
package jalriren;

import go.Seq;

import java.util.Arrays;

public final class LoginModel implements Seq.Proxy {
    static {
        // Runs once when the class is loaded, before either constructor can reach the native
        // __New.
        Jalriren.touch();
    }

    /**
     * Sole Java-side state; equality never looks at it.
     */
    private final int refnum;

    /**
     * Seq calls this when handing the proxy to Go, so the reference count rises before Go receives
     * the number.
     */
    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Used for a record Go already owns; no native allocation happens, only registration of the
     * existing number with Seq.
     */
    LoginModel(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Allocates a new Go record first and registers it second, because registration needs the
     * number that __New returns.
     */
    public LoginModel() {
        this.refnum = __New();
        Seq.trackGoRef(this.refnum, this);
    }

    /**
     * Native allocator whose result becomes refnum.
     */
    private static native int __New();

    public final native String getApp_url();

    public final native String getMessage();

    public final native String getMessage_on_off();

    public final native String getMessage_time();

    /**
     * Msg and Status exist only on this model; they are set and read like the other fields,
     * through native calls.
     */
    public final native String getMsg();

    public final native String getPin_2();

    public final native String getPin_3();

    public final native String getPin_4();

    public final native String getSlider_time();

    public final native String getStatus();

    public final native String getUrl();

    public final native String getVersion();

    public final native String getVpn_ip();

    public final native void setApp_url(String str);

    public final native void setMessage(String str);

    public final native void setMessage_on_off(String str);

    public final native void setMessage_time(String str);

    public final native void setMsg(String str);

    public final native void setPin_2(String str);

    public final native void setPin_3(String str);

    public final native void setPin_4(String str);

    public final native void setSlider_time(String str);

    public final native void setStatus(String str);

    public final native void setUrl(String str);

    public final native void setVersion(String str);

    public final native void setVpn_ip(String str);

    /**
     * Value equality over all thirteen fields, fetching each pair from Go and returning false at
     * the first pair that differs; because of the early return, a mismatch in Status skips the
     * remaining twelve native reads on each side.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof LoginModel)) {
            return false;
        }
        LoginModel that = (LoginModel) o;

        // Check field Status:string
        String thisStatus = this.getStatus();
        String thatStatus = that.getStatus();
        // Null-safe comparison: null equals only null, otherwise String.equals decides, so an
        // empty string and null count as different.
        if (thisStatus == null) {
            if (thatStatus != null) {
                return false;
            }
        } else if (!thisStatus.equals(thatStatus)) {
            return false;
        }

        // Check field Msg:string
        String thisMsg = this.getMsg();
        String thatMsg = that.getMsg();
        if (thisMsg == null) {
            if (thatMsg != null) {
                return false;
            }
        } else if (!thisMsg.equals(thatMsg)) {
            return false;
        }

        // Check field Message:string
        String thisMessage = this.getMessage();
        String thatMessage = that.getMessage();
        if (thisMessage == null) {
            if (thatMessage != null) {
                return false;
            }
        } else if (!thisMessage.equals(thatMessage)) {
            return false;
        }

        // Check field Message_on_off:string
        String thisMessage_on_off = this.getMessage_on_off();
        String thatMessage_on_off = that.getMessage_on_off();
        if (thisMessage_on_off == null) {
            if (thatMessage_on_off != null) {
                return false;
            }
        } else if (!thisMessage_on_off.equals(thatMessage_on_off)) {
            return false;
        }

        // Check field Message_time:string
        String thisMessage_time = this.getMessage_time();
        String thatMessage_time = that.getMessage_time();
        if (thisMessage_time == null) {
            if (thatMessage_time != null) {
                return false;
            }
        } else if (!thisMessage_time.equals(thatMessage_time)) {
            return false;
        }

        // Check field Slider_time:string
        String thisSlider_time = this.getSlider_time();
        String thatSlider_time = that.getSlider_time();
        if (thisSlider_time == null) {
            if (thatSlider_time != null) {
                return false;
            }
        } else if (!thisSlider_time.equals(thatSlider_time)) {
            return false;
        }

        // Check field Url:string
        String thisUrl = this.getUrl();
        String thatUrl = that.getUrl();
        if (thisUrl == null) {
            if (thatUrl != null) {
                return false;
            }
        } else if (!thisUrl.equals(thatUrl)) {
            return false;
        }

        // Check field Version:string
        String thisVersion = this.getVersion();
        String thatVersion = that.getVersion();
        if (thisVersion == null) {
            if (thatVersion != null) {
                return false;
            }
        } else if (!thisVersion.equals(thatVersion)) {
            return false;
        }

        // Check field App_url:string
        String thisApp_url = this.getApp_url();
        String thatApp_url = that.getApp_url();
        if (thisApp_url == null) {
            if (thatApp_url != null) {
                return false;
            }
        } else if (!thisApp_url.equals(thatApp_url)) {
            return false;
        }

        // Check field Pin_2:string
        String thisPin_2 = this.getPin_2();
        String thatPin_2 = that.getPin_2();
        if (thisPin_2 == null) {
            if (thatPin_2 != null) {
                return false;
            }
        } else if (!thisPin_2.equals(thatPin_2)) {
            return false;
        }

        // Check field Pin_3:string
        String thisPin_3 = this.getPin_3();
        String thatPin_3 = that.getPin_3();
        if (thisPin_3 == null) {
            if (thatPin_3 != null) {
                return false;
            }
        } else if (!thisPin_3.equals(thatPin_3)) {
            return false;
        }

        // Check field Pin_4:string
        String thisPin_4 = this.getPin_4();
        String thatPin_4 = that.getPin_4();
        if (thisPin_4 == null) {
            if (thatPin_4 != null) {
                return false;
            }
        } else if (!thisPin_4.equals(thatPin_4)) {
            return false;
        }

        // Check field Vpn_ip:string
        String thisVpn_ip = this.getVpn_ip();
        String thatVpn_ip = that.getVpn_ip();
        if (thisVpn_ip == null) {
            if (thatVpn_ip != null) {
                return false;
            }
        } else if (!thisVpn_ip.equals(thatVpn_ip)) {
            return false;
        }

        return true;
    }

    /**
     * Hashes the same thirteen values in the same order equals compares them, so equal proxies
     * hash alike; every call costs thirteen native reads.
     */
    public int hashCode() {
        return Arrays.hashCode(new Object[]{
                getStatus(), getMsg(), getMessage(), getMessage_on_off(), getMessage_time(), getSlider_time(), getUrl(), getVersion(), getApp_url(), getPin_2(), getPin_3(), getPin_4(), getVpn_ip()
        });
    }

    /**
     * Produces LoginModel{Status:...,Msg:...,...,Vpn_ip:...,} with a trailing comma before the
     * closing brace; null values print as null.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("LoginModel").append("{");
        // Status and Msg come first here, matching their position in equals and hashCode.
        b.append("Status:").append(getStatus()).append(",");
        b.append("Msg:").append(getMsg()).append(",");
        b.append("Message:").append(getMessage()).append(",");
        b.append("Message_on_off:").append(getMessage_on_off()).append(",");
        b.append("Message_time:").append(getMessage_time()).append(",");
        b.append("Slider_time:").append(getSlider_time()).append(",");
        b.append("Url:").append(getUrl()).append(",");
        b.append("Version:").append(getVersion()).append(",");
        b.append("App_url:").append(getApp_url()).append(",");
        b.append("Pin_2:").append(getPin_2()).append(",");
        b.append("Pin_3:").append(getPin_3()).append(",");
        b.append("Pin_4:").append(getPin_4()).append(",");
        b.append("Vpn_ip:").append(getVpn_ip()).append(",");
        return b.append("}").toString();
    }
}
