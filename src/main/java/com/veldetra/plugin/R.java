package com.veldetra.plugin;

public final class R {
    public static final class xml {
        public static final int provider_paths = 2131165188;
    }

    public static final class string {
        public static final int app_name = 2131296295;
    }
}
