package app.cert;

/**
 * 种子数据
 */
public final class SeedData {
}
