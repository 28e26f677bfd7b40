// Stand-in for the camera library (a device): the "no value" result of its callbacks.
package i;

public final class n {
    public static final n a = new n();

    private n() {
    }
}
