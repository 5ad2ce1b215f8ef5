// Stand-in for go.Seq, the gomobile runtime (golang.org/x/mobile/bind/java/Seq.java) that the
// generated jalriren proxies (DataModel, LoginModel, TokenModel) compile against. The real one ships
// in the .aar that `gomobile bind` builds, with a JNI library; there is no Go side here, so nothing
// is tracked and incGoRef stays native (it is only reached from the proxies' native objects).
package go;

/**
 * Unlike gomobile's Seq, no gojni library loads here.
 */
public class Seq {

    /** A Java object that can be passed to Go by its reference number. */
    public interface GoObject {
        int incRefnum();
    }

    /** A Java proxy for an object that lives in Go. */
    public interface Proxy extends GoObject {
    }

    /** Registers a proxy so its Go object is released when the proxy is collected; no Go side here. */
    public static void trackGoRef(int refnum, GoObject obj) {
    }

    public static native void incGoRef(int refnum, GoObject ref);
}
