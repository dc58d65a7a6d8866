/*
 * Names the two pause scopes, each paired with a translation key for display; byName maps user
 * text to a scope.
 */
package cn.ixvemex.timeslow.api;

/**
 * 时停的作用范围。
 */
public enum PauseScope {
    /** 全部维度。 */
    GLOBAL("timeslow.scope.global"),
    /** 指定维度中以中心区块为中心、按区块半径划定的方形范围。 */
    AREA("timeslow.scope.area");

    /** 翻译键，供指令/GUI 显示本地化的作用范围名。 */
    private final String translationKey;

    PauseScope(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }

    /** 按名字（忽略大小写）查找，找不到时返回兜底值。 */
    public static PauseScope byName(String name, PauseScope fallback) {
        // Compares against the constant names GLOBAL and AREA in any letter case; a null or
        // unknown name matches nothing and yields fallback.
        for (PauseScope scope : values()) {
            if (scope.name().equalsIgnoreCase(name)) return scope;
        }
        return fallback;
    }
}
