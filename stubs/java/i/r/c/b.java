// Stand-in for the camera library (a device): a lens choice.
package i.r.c;

public final class b {
    public final String name;

    public b(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
