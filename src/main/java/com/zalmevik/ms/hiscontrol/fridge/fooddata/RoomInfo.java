/*
 * Holds one fridge compartment's id, code, name and temperature range, and derives a numeric room
 * type from the code's prefix when the object is built; its text form comes from
 * DataPacket.packRoomInfo.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import android.util.Log;

public class RoomInfo {
    private static final String TAG = "Food-RoomInfo";
    private static final int ROOM_TYPE_REFRIGERATOR = 0;
    private static final int ROOM_TYPE_VARIABLE = 1;
    private static final int ROOM_TYPE_FREEZER = 2;

    /**
     * Maps a case-sensitive code prefix to 0, 1 or 2: "freezer_2" gives 2, a null code counts as
     * refrigerator, and an unknown prefix such as "ice" is logged and also falls back to 0.
     */
    private int getRoomType(String roomCode) {
        int roomType = 0;
        if (roomCode == null || roomCode.startsWith("refrigerator")) {
            roomType = ROOM_TYPE_REFRIGERATOR;
        } else if (roomCode.startsWith("variable")) {
            roomType = ROOM_TYPE_VARIABLE;
        } else if (roomCode.startsWith("freezer")) {
            roomType = ROOM_TYPE_FREEZER;
        } else {
            Log.e(TAG, "roomCode err:" + roomCode);
        }
        return roomType;
    }

    public long roomId;
    public String roomCode;
    public String roomName;
    /**
     * Set only by the constructor, so assigning roomCode later leaves this value stale.
     */
    public int roomCodeExt;
    public int maxTemp;
    public int minTemp;

    public RoomInfo(long roomId, String roomCode, String roomName, int maxTemp, int minTemp) {
        this.roomId = roomId;
        this.roomCode = roomCode;
        this.roomName = roomName;
        this.maxTemp = maxTemp;
        this.minTemp = minTemp;
        roomCodeExt = getRoomType(roomCode);
    }

    public String toString() {
        return DataPacket.packRoomInfo(this) + "";
    }

    public void dump() {
        Log.e(TAG, toString());
    }
}
