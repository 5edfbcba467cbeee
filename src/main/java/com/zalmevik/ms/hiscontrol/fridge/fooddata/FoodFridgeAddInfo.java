/*
 * Collects fridge-food entries to be packed into one request: add() appends an entry with
 * cusFoodId 0, and edit() appends one that carries a caller-supplied cusFoodId. Both append to the
 * public list in call order and never replace earlier entries.
 */
package com.zalmevik.ms.hiscontrol.fridge.fooddata;

import java.util.ArrayList;

public class FoodFridgeAddInfo {
	public ArrayList<FridgeAddInfo> list = new ArrayList<FridgeAddInfo>();
	public class FridgeAddInfo {
		public long cusFoodId;
		public long foodId;
		public int foodNum;
		public long foodUnitId;
		public long roomId;
		public FridgeAddInfo(long _cusFoodId, long _foodId, int _foodNum, long _foodUnitId, long _roomId) {
			cusFoodId = _cusFoodId;
			foodId = _foodId;
			foodNum = _foodNum;
			foodUnitId = _foodUnitId;
			roomId = _roomId;
		}
	}
	public void add(long _foodId, int _foodNum, long _foodUnitId, long _roomId) {
		list.add(new FridgeAddInfo(0, _foodId, _foodNum, _foodUnitId, _roomId));
	}
	public void edit(long _cusFoodId, long _foodId, int _foodNum, long _foodUnitId, long _roomId) {
		list.add(new FridgeAddInfo(_cusFoodId, _foodId, _foodNum, _foodUnitId, _roomId));
	}
}
