package app.core.ads;

/** Part of the cross-promotion ad stand-in (AdApi): one ad for another app. */
public class AdInfo {
    public String packageName;
    public String link;
    public String advertiser;
    public String iconUrl;
    public String imageUrl;
    public String headline;
    public String body;
    public String callToAction;

    public String getPackageName() {
        return packageName;
    }

    public String getLink() {
        return link;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }
}
