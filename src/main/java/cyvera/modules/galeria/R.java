package cyvera.modules.galeria;

// Resource IDs for this module.
public final class R {
    private R() {}

    public static final class style {
        private style() {}
        public static int Theme_FullScreenDialog = 2132017860;
    }
}
