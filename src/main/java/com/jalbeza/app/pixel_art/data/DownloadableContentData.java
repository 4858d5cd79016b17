/*
 * Data record for one downloadable picture: its URLs, category, type, key, ad fields, flags, list
 * index, unlock cost, reward and date. It has an empty constructor, one that sets every field, and
 * a getter and setter for each field. CustomTemplateButton reads the category, key, date, source
 * URL and unlock value to choose overlays and labels.
 */
package com.jalbeza.app.pixel_art.data;

public class DownloadableContentData
{
    private String thumbUrl;
    /**
     * The last path segment of this URL, without its extension, becomes the map name kept in the
     * unlocked list.
     */
    private String sourceUrl;
    /**
     * Compared with exact strings such as "Daily" and the VIP categories, so spelling and case
     * matter.
     */
    private String category;
    private String type;
    /**
     * Combined as "daily_" + key into the preference that marks a daily picture as unlocked.
     */
    private String key;
    private String adUrl;
    private boolean isNewTemplate;
    private boolean isAdReward;
    private boolean testContent;
    private boolean isAd = false;
    private boolean solidBackground = false;
    private int listIndex;
    /**
     * The diamond cost shown on the badge when the tile is locked.
     */
    private int unlockValue;
    private int reward = 0;
    /**
     * Epoch milliseconds; for daily pictures it is shown as a day-month-year date and compared
     * with the current time.
     */
    private long date;


    /**
     * Leaves every string null, every number zero and every flag false.
     */
    public DownloadableContentData(){}

    /**
     * The parameter order differs from the field order (key comes before type, and reward follows
     * type), so check positional calls against it.
     */
    public DownloadableContentData(String thumbUrl, String sourceUrl, String category, String key, String type, int reward, boolean isNewTemplate, boolean isAdReward, boolean testContent, boolean solidBackground, long date, int listIndex, int unlockValue, boolean isAd, String adUrl)
    {
        this.thumbUrl = thumbUrl;
        this.key = key;
        this.isNewTemplate = isNewTemplate;
        this.isAdReward = isAdReward;
        this.testContent = testContent;
        this.listIndex = listIndex;
        this.unlockValue = unlockValue;
        this.isAd = isAd;
        this.adUrl = adUrl;
        this.sourceUrl = sourceUrl;
        this.category = category;
        this.type = type;
        this.reward = reward;
        this.solidBackground = solidBackground;
        this.date = date;
    }


    public String getAdUrl()
    {
        return adUrl;
    }

    public String getCategory()
    {
        return category;
    }

    public long getDate()
    {
        return date;
    }

    public String getKey()
    {
        return key;
    }

    public int getListIndex()
    {
        return listIndex;
    }

    public int getReward()
    {
        return reward;
    }

    public String getSourceUrl()
    {
        return sourceUrl;
    }

    public String getThumbUrl()
    {
        return thumbUrl;
    }

    public String getType()
    {
        return type;
    }

    public int getUnlockValue()
    {
        return unlockValue;
    }

    public boolean isAd()
    {
        return isAd;
    }

    public boolean isAdReward()
    {
        return isAdReward;
    }

    public boolean isNewTemplate()
    {
        return isNewTemplate;
    }

    public boolean isSolidBackground()
    {
        return solidBackground;
    }

    public boolean isTestContent()
    {
        return testContent;
    }

    public void setAd(boolean isAd)
    {
        this.isAd = isAd;
    }

    public void setAdReward(boolean isAdReward)
    {
        this.isAdReward = isAdReward;
    }

    public void setAdUrl(String adUrl)
    {
        this.adUrl = adUrl;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public void setDate(long date)
    {
        this.date = date;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setListIndex(int listIndex)
    {
        this.listIndex = listIndex;
    }

    public void setNewTemplate(boolean isNewTemplate)
    {
        this.isNewTemplate = isNewTemplate;
    }

    public void setReward(int reward)
    {
        this.reward = reward;
    }

    public void setSolidBackground(boolean solidBackground)
    {
        this.solidBackground = solidBackground;
    }

    public void setSourceUrl(String sourceUrl)
    {
        this.sourceUrl = sourceUrl;
    }

    public void setTestContent(boolean testContent)
    {
        this.testContent = testContent;
    }

    public void setThumbUrl(String thumbUrl)
    {
        this.thumbUrl = thumbUrl;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setUnlockValue(int unlockValue)
    {
        this.unlockValue = unlockValue;
    }

    @Override
    public String toString()
    {
        // Lists every field for logging; reward is printed in quotes although it is an int.
        return "DownloadableContentData{" + "thumbUrl='" + thumbUrl + '\'' + ", sourceUrl='" + sourceUrl + '\'' + ", category='" + category + '\'' + ", type='" + type + '\'' + ", reward='" + reward + '\'' + ", key='" + key + '\'' + ", isNewTemplate=" + isNewTemplate + ", isAdReward=" + isAdReward + ", testContent=" + testContent + ", listIndex=" + listIndex + ", unlockValue=" + unlockValue + ", isAd=" + isAd + ", adUrl=" + adUrl + ", solidBackground=" + solidBackground + ", date=" + date + '}';
    }
}
