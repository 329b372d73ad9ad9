// Stand-in for Crashlytics' SettingsRequest (obfuscated, not served): what the settings call sends.
package f5;

public final class d_2 {
    public final String googleAppId;
    public final String deviceModel;
    public final String osBuildVersion;
    public final String installationId;

    public d_2(String googleAppId, String deviceModel, String osBuildVersion, String installationId) {
        this.googleAppId = googleAppId;
        this.deviceModel = deviceModel;
        this.osBuildVersion = osBuildVersion;
        this.installationId = installationId;
    }
}
