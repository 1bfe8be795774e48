/*
 * Mutable holder for an enabled flag and a retry count, starting false and zero.
 */
package app.card.model;

/**
 * 标志信息
 */
public final class FlagHolder {
    
    public boolean enabled = false;
    
    public int retryCount = 0;
}
