package expo.modules.telepromptervideocomposer;

// Resource class for this module; it declares no resources.
public final class R {
    private R() {}
}
