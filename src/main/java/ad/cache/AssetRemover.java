/*
 * Subtype of AssetDeleter that adds no methods of its own.
 */
package ad.cache;

public interface AssetRemover extends AssetDeleter {
}
