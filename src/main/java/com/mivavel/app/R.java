package com.mivavel.app;

/**
 * Идентификаторы ресурсов: на каждую картинку, цвет, стиль и текст выдаётся
 * номер, по которому к ресурсу обращаются в коде.
 */
public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f080001;
        public static int offline_banner = 0x7f08004b;
    }

    public static final class color {
        private color() {}
        public static int mivavel_coral = 0x7f020008;
        public static int mivavel_cream = 0x7f020009;
        public static int mivavel_ink = 0x7f02000a;
        public static int mivavel_surface = 0x7f02000b;
    }

    public static final class style {
        private style() {}
        public static int Theme_MivaVel = 0x7f090012;
        public static int Theme_MivaVel_Splash = 0x7f090013;
    }

    public static final class drawable {
        private drawable() {}
        public static int splash_icon = 0x7f040016;
    }
}
