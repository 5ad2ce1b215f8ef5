/*
 * Java proxy for a record held on the Go side of a gomobile binding: every getter and setter is a
 * native call, so the strings live in Go and this object keeps only an integer reference number.
 * Each constructor registers that number with Seq so the Go object stays reachable while this
 * proxy lives, and incRefnum adds a reference whenever the proxy is handed back to Go. equals,
 * hashCode and toString are built from the same eleven getters, each of which crosses into native
 * code on every call.
 */
package jalriren;

import go.Seq;

import java.util.Arrays;

public final class DataModel implements Seq.Proxy {
    static {
        // Forces the Jalriren class to initialise first so the native library and Seq bindings
        // are ready before any native method here runs.
        Jalriren.touch();
    }

    /**
     * Handle to the Go-side object and the only Java state, so two proxies for different Go
     * objects can still compare equal.
     */
    private final int refnum;

    /**
     * Called by Seq when this proxy is passed into Go; raising the count before returning the
     * number keeps the Go object alive for the new holder.
     */
    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps a Go object that already exists, as when Go returns a DataModel; trackGoRef ties the
     * given number to this proxy and nothing new is allocated.
     */
    DataModel(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Asks Go to allocate a fresh record through __New and then tracks the returned number, so the
     * two steps must stay in this order.
     */
    public DataModel() {
        this.refnum = __New();
        Seq.trackGoRef(this.refnum, this);
    }

    /**
     * Returns the reference number of a newly allocated Go record.
     */
    private static native int __New();

    /**
     * Each getter reads the current value from the Go object, so a setter call between two reads
     * changes what the next read returns.
     */
    public final native String getApp_url();

    public final native String getMessage();

    public final native String getMessage_on_off();

    public final native String getMessage_time();

    public final native String getPin_2();

    public final native String getPin_3();

    public final native String getPin_4();

    public final native String getSlider_time();

    public final native String getUrl();

    public final native String getVersion();

    public final native String getVpn_ip();

    public final native void setApp_url(String str);

    public final native void setMessage(String str);

    public final native void setMessage_on_off(String str);

    public final native void setMessage_time(String str);

    public final native void setPin_2(String str);

    public final native void setPin_3(String str);

    public final native void setPin_4(String str);

    public final native void setSlider_time(String str);

    public final native void setUrl(String str);

    public final native void setVersion(String str);

    public final native void setVpn_ip(String str);

    /**
     * Compares field values, not identity or refnum, reading both sides through native getters in
     * the order below and stopping at the first mismatch; a null on one side matches only a null
     * on the other. For example, if both Message values are null the check moves on to
     * Message_on_off.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof DataModel)) {
            return false;
        }
        DataModel that = (DataModel) o;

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
     * Hashes the same eleven fields that equals checks, so equal proxies give equal hashes; a null
     * element is allowed and Arrays.hashCode counts it as zero.
     */
    public int hashCode() {
        return Arrays.hashCode(new Object[]{
                getMessage(), getMessage_on_off(), getMessage_time(), getSlider_time(), getUrl(), getVersion(), getApp_url(), getPin_2(), getPin_3(), getPin_4(), getVpn_ip()
        });
    }

    /**
     * Lists the fields in the same order as equals, appending null as the text null and leaving a
     * comma after the last field, giving DataModel{Message:hi,...,Vpn_ip:x,}.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DataModel").append("{");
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
