package javax.baja.email;

/**
 * Holds only the account passed to its constructor; it has no behaviour of its own.
 */
final class BEmailAccount$1 {
    final BEmailAccount account;

    BEmailAccount$1(BEmailAccount account) {
        this.account = account;
    }
}
