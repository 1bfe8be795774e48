package app.cert;

/**
 * 对应编译器为枚举 switch 生成的映射表类，本身没有成员
 */
final class SwitchMapHolder {
}
