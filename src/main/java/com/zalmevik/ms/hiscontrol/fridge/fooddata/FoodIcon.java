/*
 * Maps food icon names to drawable resource ids through two parallel arrays, where the name at
 * each index belongs to the drawable at the same index. Lookups scan linearly in either direction
 * and return -1 or null when nothing matches, while the index lookup falls back to slot 0. Slot 0
 * holds the custom entry, which is also the drawable getIconIdDefault returns, so both arrays must
 * keep the same order and length whenever an icon is added or removed.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import com.zalmevik.ms.control.R;

public class FoodIcon {

    /**
     * Drawable ids in the same order as mIconName: 98 entries, indices 0 to 97, with the custom
     * icon first.
     */
    public static int[] mIconId = {
        R.drawable.edit_food_icon_custom,
        R.drawable.agaric,
        R.drawable.apple,
        R.drawable.asparagus,
        R.drawable.bambooshoot,
        R.drawable.banana,
        R.drawable.beansauce,
        R.drawable.beansprout,
        R.drawable.beef,
        R.drawable.beer,
        R.drawable.beverage,
        R.drawable.bread,
        R.drawable.cabbage,
        R.drawable.cake,
        R.drawable.cantaloupe,
        R.drawable.carrot,
        R.drawable.cauliflower,
        R.drawable.caviar,
        R.drawable.celery,
        R.drawable.cheese,
        R.drawable.cherry,
        R.drawable.chicken,
        R.drawable.chilli,
        R.drawable.chinesecabbage,
        R.drawable.chocolate,
        R.drawable.coconut,
        R.drawable.coffee,
        R.drawable.cokecola,
        R.drawable.corn,
        R.drawable.crab,
        R.drawable.cucumber,
        R.drawable.diepeperoli,
        R.drawable.duckmeat,
        R.drawable.dumpling,
        R.drawable.durian,
        R.drawable.egg,
        R.drawable.eggplant,
        R.drawable.facialmask,
        R.drawable.fish,
        R.drawable.ginger,
        R.drawable.gluepudding,
        R.drawable.grape,
        R.drawable.greenonion,
        R.drawable.greenpepper,
        R.drawable.hawthorn,
        R.drawable.honey,
        R.drawable.hyacinthbeans,
        R.drawable.icecream,
        R.drawable.kelp,
        R.drawable.kidneybean,
        R.drawable.kiwifruit,
        R.drawable.leafygreens,
        R.drawable.leechee,
        R.drawable.leek,
        R.drawable.lemon,
        R.drawable.lotusroot,
        R.drawable.mango,
        R.drawable.milk,
        R.drawable.mushroom,
        R.drawable.muskmelon,
        R.drawable.needlemushroom,
        R.drawable.noodle,
        R.drawable.onion,
        R.drawable.orange,
        R.drawable.pea,
        R.drawable.peach,
        R.drawable.peanut,
        R.drawable.pear,
        R.drawable.persimmon,
        R.drawable.pineapple,
        R.drawable.plum,
        R.drawable.plum_2,
        R.drawable.popsicle,
        R.drawable.pork,
        R.drawable.porkchops,
        R.drawable.potato,
        R.drawable.potatochips,
        R.drawable.pumpkin,
        R.drawable.redwine,
        R.drawable.scallops,
        R.drawable.seacucumber,
        R.drawable.shelledfreshshrimps,
        R.drawable.shiitakemushroom,
        R.drawable.shrimp,
        R.drawable.sprite,
        R.drawable.squid,
        R.drawable.steamedstuffedbun,
        R.drawable.strawberry,
        R.drawable.tangerine,
        R.drawable.taro,
        R.drawable.tofu,
        R.drawable.tomato,
        R.drawable.tomatosauce,
        R.drawable.turnip,
        R.drawable.water,
        R.drawable.watermelon,
        R.drawable.waxgourd,
        R.drawable.yellowsauce
    };

    /**
     * Names read by getIconId and returned by the name getters. Entry i names mIconId[i], so
     * inserting a name without the matching drawable shifts every later pairing.
     */
    public static String[] mIconName = {
        "custom",
        "agaric",
        "apple",
        "asparagus",
        "bambooshoot",
        "banana",
        "beansauce",
        "beansprout",
        "beef",
        "beer",
        "beverage",
        "bread",
        "cabbage",
        "cake",
        "cantaloupe",
        "carrot",
        "cauliflower",
        "caviar",
        "celery",
        "cheese",
        "cherry",
        "chicken",
        "chilli",
        "chinesecabbage",
        "chocolate",
        "coconut",
        "coffee",
        "cokecola",
        "corn",
        "crab",
        "cucumber",
        "diepeperoli",
        "duckmeat",
        "dumpling",
        "durian",
        "egg",
        "eggplant",
        "facialmask",
        "fish",
        "ginger",
        "gluepudding",
        "grape",
        "greenonion",
        "greenpepper",
        "hawthorn",
        "honey",
        "hyacinthbeans",
        "icecream",
        "kelp",
        "kidneybean",
        "kiwifruit",
        "leafygreens",
        "leechee",
        "leek",
        "lemon",
        "lotusroot",
        "mango",
        "milk",
        "mushroom",
        "muskmelon",
        "needlemushroom",
        "noodle",
        "onion",
        "orange",
        "pea",
        "peach",
        "peanut",
        "pear",
        "persimmon",
        "pineapple",
        "plum",
        "plum_2",
        "popsicle",
        "pork",
        "porkchops",
        "potato",
        "potatochips",
        "pumpkin",
        "redwine",
        "scallops",
        "seacucumber",
        "shelledfreshshrimps",
        "shiitakemushroom",
        "shrimp",
        "sprite",
        "squid",
        "steamedstuffedbun",
        "strawberry",
        "tangerine",
        "taro",
        "tofu",
        "tomato",
        "tomatosauce",
        "turnip",
        "water",
        "watermelon",
        "waxgourd",
        "yellowsauce"
    };

    /**
     * Returns the drawable for a name that matches exactly and case-sensitively, or -1 when none
     * does. IconName must not be null, since its length is read.
     */
    public static int getIconId(String IconName) {
        for (int i = 0; i < mIconName.length; i++) {
            // Equal lengths plus contains amount to an exact match. "plum" does not match "plum_2"
            // because the lengths 4 and 6 differ, so "plum" returns R.drawable.plum.
            if ((mIconName[i].length() == IconName.length()) && mIconName[i].contains(IconName))
                return mIconId[i];
        }
        return -1;
    }

    /**
     * Reverse lookup by resource id: the first index whose drawable equals IconID gives the name,
     * and an unknown id returns null.
     */
    public static String getIconNameByID(int IconID) {
        for (int i = 0; i < mIconName.length; i++) {
            if (mIconId[i] == IconID)
                return mIconName[i];
        }
        return null;
    }

    /**
     * Does not fail on a bad index: anything below 0, or at or above the array length, is replaced
     * by 0.
     */
    public static String getIconNameByIdx(int i) {
        // With 98 names, an index of -1 or 98 becomes 0 and returns "custom".
        if (i >= mIconName.length || i < 0)
            i = 0;
        return mIconName[i];
    }

    /**
     * Same resource as mIconId[0]. MaterialInfo uses it when a food code is null or not found.
     */
    public static int getIconIdDefault() {
        int id = R.drawable.edit_food_icon_custom;
        return id;
    }
}
