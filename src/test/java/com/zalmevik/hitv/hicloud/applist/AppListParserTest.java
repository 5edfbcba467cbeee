/*
 * Feeds XML strings to AppListParser through its xmlData field and parse, then checks the
 * AppListReply left in result and the parser's errorInfo. One test reads a full list of two apps.
 * The other shows that error tags fill errorInfo and that a bad number ends reading, keeping only
 * the apps read before it.
 */
package com.zalmevik.hitv.hicloud.applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalmevik.hitv.hicloud.bean.upgrade.AppInfo;
import com.zalmevik.hitv.hicloud.bean.upgrade.AppListReply;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppListParserTest {

    /**
     * Returns the parser itself, so each test can read result, reply and errorInfo after parse.
     */
    private static AppListParser parse(String xml) {
        AppListParser parser = new AppListParser();
        parser.xmlData = xml;
        parser.parse();
        return parser;
    }

    @Test
    public void readsTwoApps() {
        // Text is trimmed: " banner.png " becomes "banner.png" and " Weather " becomes "Weather".
        // AppRelatedPic and RecommendPic both go into the screenshots, and genre_type and appGenre
        // both into the genres. The AppName after the root element neither adds a third app nor
        // renames one.
        AppListParser parser = parse("<root><AppNum>2</AppNum><AppBannerPic> banner.png </AppBannerPic><AppLists>"
                + "<AppList><AppId>7</AppId><AppName> Weather </AppName><AppPackageName>com.example.weather</AppPackageName>"
                + "<appVersionCode>12</appVersionCode><AppRelatedPic>a.png</AppRelatedPic><RecommendPic>b.png</RecommendPic>"
                + "<genre_type>tools</genre_type><appGenre>life</appGenre><updateFlag>1</updateFlag></AppList>"
                + "<rankRule>3</rankRule>"
                + "<AppList><AppId>8</AppId><AppName>Recipes</AppName><appSize>2048</appSize><updateFlag>0</updateFlag></AppList>"
                + "</AppLists></root><AppName>after the root</AppName>");

        AppListReply reply = (AppListReply) parser.result;
        assertSame(parser.reply, reply);
        assertNull(parser.errorInfo);
        assertEquals(2, reply.totalCount);
        assertEquals("banner.png", reply.bannerPic);
        assertEquals(2, reply.getList().size());
        AppInfo first = reply.getList().get(0);
        assertEquals(7, first.id);
        assertEquals("Weather", first.name);
        assertEquals("com.example.weather", first.packageName);
        assertEquals(12, first.versionCode);
        assertEquals(Arrays.asList("a.png", "b.png"), first.getScreenShots());
        assertEquals(Arrays.asList("tools", "life"), first.getGenres());
        assertTrue(first.updateFlag);
        // rankRule 3 sits between the two AppList elements and is given only to the second app, so
        // the first keeps 0. An updateFlag of 1 reads as true and 0 as false.
        assertEquals(0, first.rankType);
        AppInfo second = reply.getList().get(1);
        assertEquals("Recipes", second.name);
        assertEquals(2048, second.packageSize);
        assertEquals(false, second.updateFlag);
        assertEquals(3, second.rankType);
    }

    @Test
    public void errorTagsAndBadNumbersEndWithTheAppsReadSoFar() {
        // error_code is trimmed to "202010". The non-numeric AppId "x" stops parsing, so the
        // second app is dropped and the first is kept.
        AppListParser parser = parse("<root><error_code> 202010 </error_code><error_name>expired</error_name><AppLists>"
                + "<AppList><AppName>kept</AppName></AppList><AppList><AppId>x</AppId><AppName>dropped</AppName></AppList>"
                + "</AppLists></root>");

        assertEquals("202010", parser.errorInfo.getErrorCode());
        assertEquals("expired", parser.errorInfo.getErrorName());
        AppListReply reply = (AppListReply) parser.result;
        assertEquals(1, reply.getList().size());
        assertEquals("kept", reply.getList().get(0).name);

        // An empty document still gives a reply with an empty list, not a null result.
        assertEquals(0, ((AppListReply) parse("").result).getList().size());
    }
}
