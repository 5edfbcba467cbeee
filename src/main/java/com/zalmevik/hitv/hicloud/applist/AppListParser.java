/*
 * Turns an app-list XML reply, held as a string in the inherited xmlData field, into an
 * AppListReply stored in the inherited result field. parse walks the document with an
 * XmlPullParser. Top-level elements fill the reply's total count, banner and background pictures,
 * error info and a rank rule. Each AppList element opens a fresh AppInfo whose child elements fill
 * its fields until the matching end tag appends it to the reply's list. The closing root tag stops
 * the loop early, and a failure part way through is logged while the apps gathered so far are
 * still returned.
 */
package com.zalmevik.hitv.hicloud.applist;

import android.util.Log;
import android.util.Xml;

import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.hitv.hicloud.bean.upgrade.AppInfo;
import com.zalmevik.hitv.hicloud.bean.upgrade.AppListReply;
import com.zalmevik.hitv.hicloud.util.SDKUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class AppListParser extends BaseParser {
    /**
     * Every tag is compared with equalsIgnoreCase, so the mixed casing of these constants does not
     * matter when matching.
     */
    final String appListsTag = "AppLists";
    final String appListTag = "AppList";
    final String appNumTag = "AppNum";
    final String appIdTag = "AppId";
    final String appGradeTag = "AppGrade";
    final String appNameTag = "AppName";
    final String appPictureUrlTag = "AppPictureUrl";
    final String appDeveloperTag = "AppDeveloper";
    final String appCommentsNumTag = "AppCommentsNum";
    final String appDownloadNumTag = "AppDownloadNum";
    final String appLastUpdateDateTag = "AppLastUpdateDate";
    final String appVersionTag = "AppVersion";
    final String appPriceTag = "AppPrice";
    final String appPriceItemIdTag = "AppPriceItemid";
    final String appStoreTypeTag = "AppStoretype";
    final String appPackageNameTag = "AppPackageName";
    final String appRelatedPicTag = "AppRelatedPic";
    final String appOrderedStatusTag = "AppOrderedStatus";
    final String appVersionCodeTag = "appVersionCode";
    final String genreTypeTag = "genre_type";
    final String appDownloadUrlTag = "AppDownLoadUrl";
    final String appMd5SignTag = "AppMd5Sign";
    final String appGenreTag = "appGenre";
    final String appSizeTag = "appSize";
    final String appUpdateFlagTag = "appUpdateFlag";
    final String appReleaseNotesTag = "appReleasenotes";
    final String highLightStartTag = "HighLightStart";
    final String highLightEndTag = "HighLightEnd";
    final String appPlayModeTag = "AppPlaymode";
    final String appBannerPicTag = "AppBannerPic";
    final String updateFlagTag = "updateFlag";
    final String runFlagTag = "runFlag";
    final String uninstallFlagTag = "uninstallFlag";
    final String manageFlagTag = "manageFlag";
    final String rankRuleTag = "rankRule";
    final String parentCategoryNameTag = "parentcategoryname";
    final String categoryNameTag = "categoryname";
    final String topicNameTag = "TopicName";
    final String backgroundPicTag = "backGroundPic";
    final String recommendPicTag = "RecommendPic";
    final String appDescTag = "AppDesc";

    /**
     * reply is created once per parser instance and parse never clears it, so a second call on the
     * same instance appends to the same list. currentApp is the entry being filled and stays null
     * until the first AppList start tag.
     */
    AppListReply reply = new AppListReply();
    AppInfo currentApp;

    @Override
    public void parse() {
        // Empty input returns an empty reply without creating a parser.
        if (SDKUtil.isEmpty(xmlData)) {
            result = reply;
            return;
        } else {
            XmlPullParser parser = null;
            Reader reader = null;
            // rankType starts at 0 and is stamped on each app when its AppList closes, so apps
            // closed before a rankRule element keep 0.
            int rankType = 0;
            try {
                parser = Xml.newPullParser();
                reader = new StringReader(xmlData);
                parser.setInput(reader);
                int event = parser.getEventType();
                // The loop ends at END_DOCUMENT or as soon as the inherited parseFinished flag is
                // set by the closing root tag.
                while (event != XmlPullParser.END_DOCUMENT && !parseFinished) {
                    // text is cleared on every event so a value from an earlier element cannot
                    // carry over.
                    text = "";
                    switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // The root element skips this chain, but it still reaches the inAppItem
                        // check below, where its name matches nothing.
                        if (!name.equalsIgnoreCase("root")) {
                            if (name.equalsIgnoreCase("error_code")) {
                                // nextText reads the element's text and leaves the parser on that
                                // element's end tag. The parser.next() at the bottom then steps
                                // past it, so the switch never sees the END_TAG of leaf elements;
                                // only container ends such as AppList and root reach it.
                                text = parser.nextText();
                                text = (text != null) ? text.trim() : "";
                                // errorInfo is created lazily, so error_code and error_name fill
                                // the same object whichever comes first.
                                errorInfo = (errorInfo == null) ? new ErrorInfo() : errorInfo;
                                errorInfo.setErrorCode(text);
                            } else if (name.equalsIgnoreCase("error_name")) {
                                text = parser.nextText();
                                text = (text != null) ? text.trim() : "";
                                errorInfo = (errorInfo == null) ? new ErrorInfo() : errorInfo;
                                errorInfo.setErrorName(text);
                            } else if (name.equalsIgnoreCase(appNumTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text)) {
                                    // Numeric text is parsed as read, without trimming. Text that
                                    // parseInt rejects throws NumberFormatException, which the
                                    // catch below takes, so parsing stops and only apps already
                                    // closed are kept.
                                    reply.setTotalCount(Integer.parseInt(text));
                                }
                            } else if (name.equalsIgnoreCase(appListsTag)) {
                                // container element, nothing to read
                            } else if (name.equalsIgnoreCase(appListTag)) {
                                // inAppItem is inherited and gates the per-app chain below; it
                                // stays true until the matching AppList end tag.
                                currentApp = new AppInfo();
                                inAppItem = true;
                            } else if (name.equalsIgnoreCase(rankRuleTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    rankType = Integer.parseInt(text);
                            } else if (name.equalsIgnoreCase(appBannerPicTag)) {
                                text = parser.nextText();
                                text = (text != null) ? text.trim() : "";
                                reply.setBannerPic(text);
                            } else if (name.equalsIgnoreCase(backgroundPicTag)) {
                                text = parser.nextText();
                                text = (text != null) ? text.trim() : "";
                                reply.setBackgroundPic(text);
                            }
                        }

                        // fields of the app entry currently being read
                        if (inAppItem) {
                            // The per-app chain also runs on the same event as the top-level
                            // chain. No tag name appears in both chains, so one element never
                            // fills two fields.
                            if (name.equalsIgnoreCase(appIdTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setId(Long.parseLong(text));
                            } else if (name.equalsIgnoreCase(appGradeTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setGrade(Integer.parseInt(text));
                            } else if (name.equalsIgnoreCase(appNameTag)) {
                                text = parser.nextText();
                                text = (text != null) ? text.trim() : "";
                                currentApp.setName(text);
                            } else if (name.equalsIgnoreCase(appPictureUrlTag)) {
                                text = parser.nextText();
                                text = (text != null) ? text.trim() : "";
                                currentApp.setPictureUrl(text);
                            } else if (name.equalsIgnoreCase(appDeveloperTag)) {
                                text = parser.nextText();
                                text = (text != null) ? text.trim() : "";
                                currentApp.setDeveloper(text);
                            } else if (name.equalsIgnoreCase(appCommentsNumTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setCommentsNumber(Long.parseLong(text));
                            } else if (name.equalsIgnoreCase(appDownloadNumTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setDownloadNumber(Long.parseLong(text));
                            } else if (name.equalsIgnoreCase(appLastUpdateDateTag)) {
                                text = parser.nextText();
                                text = (text != null) ? text.trim() : "";
                                currentApp.setLastUpdateDate(text);
                            } else if (name.equalsIgnoreCase(appVersionTag)) {
                                text = parser.nextText();
                                text = (text != null) ? text.trim() : "";
                                currentApp.setVersion(text);
                            } else if (name.equalsIgnoreCase(appPriceTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setPrice(Long.parseLong(text));
                            } else if (name.equalsIgnoreCase(appPriceItemIdTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setPriceItemId(Integer.parseInt(text));
                            } else if (name.equalsIgnoreCase(appOrderedStatusTag)) {
                                text = parser.nextText();
                                text = (text != null) ? text.trim() : "";
                                currentApp.setOrderdStatus(text);
                            } else if (name.equalsIgnoreCase(appStoreTypeTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setStoreType(Integer.parseInt(text));
                            } else if (name.equalsIgnoreCase(appPackageNameTag)) {
                                text = parser.nextText();
                                text = (text != null) ? text.trim() : "";
                                currentApp.setPackageName(text);
                            } else if (name.equalsIgnoreCase(appRelatedPicTag)) {
                                text = parser.nextText();
                                text = (text != null) ? text.trim() : "";
                                // Each AppRelatedPic appends to the screenshot list; RecommendPic,
                                // handled further down, appends to the same list.
                                currentApp.getScreenShots().add(text);
                            } else if (name.equalsIgnoreCase(appVersionCodeTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setVersionCode(Integer.parseInt(text));
                            } else if (name.equalsIgnoreCase(genreTypeTag)
                                    || name.equalsIgnoreCase(appGenreTag)) {
                                text = parser.nextText();
                                text = (text != null) ? text.trim() : "";
                                currentApp.getGenres().add(text);
                            } else if (name.equalsIgnoreCase(appDownloadUrlTag)) {
                                text = parser.nextText();
                                text = (text != null) ? text.trim() : "";
                                currentApp.setDownloadUrl(text);
                            } else if (name.equalsIgnoreCase(appMd5SignTag)) {
                                text = parser.nextText();
                                text = (text != null) ? text.trim() : "";
                                currentApp.setMd5Sign(text);
                            } else if (name.equalsIgnoreCase(appSizeTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setPackageSize(Long.parseLong(text));
                            } else if (name.equalsIgnoreCase(appUpdateFlagTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setUpgradeType(Integer.parseInt(text));
                            } else if (name.equalsIgnoreCase(appReleaseNotesTag)) {
                                text = parser.nextText();
                                text = (text != null) ? text.trim() : "";
                                currentApp.setReleasenote(text);
                            } else if (name.equalsIgnoreCase(highLightStartTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setKeywordStartPos(Integer.parseInt(text));
                            } else if (name.equalsIgnoreCase(highLightEndTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setKeywordEndPos(Integer.parseInt(text));
                            } else if (name.equalsIgnoreCase(appPlayModeTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setPlayMode(Integer.parseInt(text));
                            } else if (name.equalsIgnoreCase(updateFlagTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setUpdateFlag(!text.equals("0"));
                            } else if (name.equalsIgnoreCase(runFlagTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setRunFlag(!text.equals("0"));
                            } else if (name.equalsIgnoreCase(uninstallFlagTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setUninstallFlag(!text.equals("0"));
                            } else if (name.equalsIgnoreCase(manageFlagTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setManageFlag(!text.equals("0"));
                            } else if (name.equalsIgnoreCase(appDescTag)) {
                                text = parser.nextText();
                                // Unlike the name and URL fields, the description is stored
                                // untrimmed, and an empty one is skipped.
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.setDescription(text);
                            } else if (name.equalsIgnoreCase(recommendPicTag)) {
                                text = parser.nextText();
                                if (!SDKUtil.isEmpty(text))
                                    currentApp.getScreenShots().add(text);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();

                        // Closing an AppList stamps the rank rule read so far and appends the
                        // entry to the reply. currentApp keeps pointing at it until the next
                        // AppList start replaces it.
                        if (name.equalsIgnoreCase(appListTag)) {
                            currentApp.setRankType(rankType);
                            reply.getList().add(currentApp);
                            inAppItem = false;
                        } else if (name.equalsIgnoreCase("root")) {
                            // Closing the root stops the loop before the parser reaches
                            // END_DOCUMENT.
                            parseFinished = true;
                        }

                        break;
                    }

                    // next() advances one event. After a nextText call it moves past the already
                    // consumed end tag.
                    event = parser.next();

                }

            } catch (Exception e) {
                // Any exception, including a parse or number error, is only logged. Execution then
                // goes on to store the reply as it stands.
                e.printStackTrace();
                Log.e("DataParser", "error in parse data");
            } finally {
                if (reader != null)
                    try {
                        // The reader is closed in finally, so it is released on both normal and
                        // failed runs.
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("DataParser", "error in parse data");
                    }
            }

        }

        // result is set on both paths, so callers always get a reply object, which may be empty or
        // partly filled.
        result = reply;
    }

}
