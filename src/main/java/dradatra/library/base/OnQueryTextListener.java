package dradatra.library.base;

/**
 * Declares no methods, so implementing it adds no obligations.
 */
public interface OnQueryTextListener {
}
