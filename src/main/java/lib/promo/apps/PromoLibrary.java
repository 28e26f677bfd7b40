package lib.promo.apps;

/**
 * Marks the promo library's package; MainActivity reads only its package name.
 */
public final class PromoLibrary {

    private PromoLibrary() {
    }
}
