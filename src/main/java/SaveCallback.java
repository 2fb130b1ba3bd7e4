/**
 * Type of the callback that RecordStoreHelper.loadStore takes as its last parameter.
 */
public interface SaveCallback {
}
