// Stand-in for the camera library (a device): lens selectors.
package g.a.s;

public final class g_2 {
    private static final i.r.c.b FRONT = new i.r.c.b("front"), BACK = new i.r.c.b("back");

    private g_2() {
    }

    /** The front (user-facing) lens. */
    public static i.r.c.b a() {
        return FRONT;
    }

    /** The back lens. */
    public static i.r.c.b c() {
        return BACK;
    }
}
