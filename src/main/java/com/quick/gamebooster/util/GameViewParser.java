package com.quick.gamebooster.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.quick.gamebooster.model.GameInfo;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the game list XML (res/xml/game_list.xml): one <game> element a game, with the attributes
 * id, name, description, icon (a drawable), url and banner.
 */
public class GameViewParser {

    /**
     * The games in file order; an unreadable file gives the games read before the error.
     */
    public static List<GameInfo> parse(Context context, int xmlResId) {
        List<GameInfo> games = new ArrayList<GameInfo>();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "game".equals(parser.getName())) {
                    GameInfo game = new GameInfo();
                    game.gameId = parser.getAttributeIntValue(null, "id", 0);
                    game.name = parser.getAttributeValue(null, "name");
                    game.description = parser.getAttributeValue(null, "description");
                    game.iconResId = parser.getAttributeResourceValue(null, "icon", 0);
                    game.urlTemplate = parser.getAttributeValue(null, "url");
                    game.inBanner = parser.getAttributeBooleanValue(null, "banner", false);
                    games.add(game);
                }
            }
        } catch (Exception e) {
            Logger.logDebug("error", TraceUtils.getFileLineMethod() + e.getMessage());
        } finally {
            parser.close();
        }
        return games;
    }
}
