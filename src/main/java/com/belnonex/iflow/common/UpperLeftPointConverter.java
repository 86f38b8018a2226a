package com.belnonex.iflow.common;

import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;

import java.awt.Point;

/**
 * Offsets the location of the activity because the kmodel needs to know the position of the
 * upper-left corner of the diagram element associated with an activity, and 
 * the client does not provide this information. The client provides the location of the center of the diagram 
 * element.
 */

public class UpperLeftPointConverter{

	/**
	 * Some figures are not square. Adjust accordingly. 
	 * Convert center point to upper-left point
	 * @param point Activity center screen coordinate
	 * @param ads structure for the activity
	 * @return upper-left point
	 * @throws Exception exception
	 */
	public static synchronized Point getUpperLeftPoint(Point point, ActivityDefinitionStruct ads) throws Exception{
		return convert(point, ads, true);
	}
	/**
	 * Some figures are not square. Adjust accordingly. Convert upper-left point back to center point.
	 * @param point activity upper-left screen coordinate
	 * @param ads structure for the activity
	 * @return corrected point
	 * @throws Exception exception
	 */
	public static synchronized Point getOffsetPoint(Point point, ActivityDefinitionStruct ads) throws Exception{
		return convert(point, ads, false);
	}

	/**
	 * Offsets the location of the activity because the kmodel needs to know the position of the
	 * upper-left corner of the diagram element, and the client does not.
	 * @param point point to convert
	 * @param ads  activity
	 * @param toUpperLeft true center to upperLeft, false upperLeft to center
	 * @return point
	 */
	private static Point convert(Point point, ActivityDefinitionStruct ads, boolean toUpperLeft) throws Exception{
		int x = point.x;
		int y = point.y;

		// flag +1 subtracts the offset (center to upper-left) and -1 adds it back. Both public
		// methods are inverses for the same ads: type 2 maps (100,100) to (47,66) and back.
		int flag = 1;
		// Type ids not matched below fall through, and the point is returned unchanged.
		int nodeType = (int)ads.activityTypeId;

		if (toUpperLeft){
			flag = 1;
		}
		else{
			flag = -1;
		}

		// A non-blank customNodeType overrides activityTypeId. UIComplexCondition uses the same
		// offset as type 5, and every other custom type uses the type 6 offset.
		if (isCustomNodeType(ads)) {
			String customNodeType = ads.customNodeType;
			if (customNodeType.equals("com.belnonex.iflow.gui.planview.UIComplexCondition")){	//$NON-NLS-1$
				x = point.x - (flag * 9);
				y = point.y - (flag * 0);
			}
			else{
				x = point.x - (flag * 2);
				y = point.y - (flag * 1);
			}
		}
		else if (nodeType == 0 ||
				 nodeType == 1) {
			x = point.x - (flag * 31);
			y = point.y - (flag * 30);
		}
		else if (nodeType == 2) {
			x = point.x - (flag * 53);
			y = point.y - (flag * 34);
		}
		else if (nodeType == 10){
			x = point.x - (flag * 52);
			y = point.y - (flag * 43);
		}
		else if (nodeType == 5){
			x = point.x - (flag * 9);
			y = point.y - (flag * 0);
		}
		else if (nodeType == 4){
			x = point.x - (flag * 2);
			y = point.y - (flag * 0);
		}
		else if (nodeType == 6){
			x = point.x - (flag * 2);
			y = point.y - (flag * 1);
		}
		else if (nodeType == 8){
			x = point.x - (flag * 1);
			// A negative y offset puts the upper-left 5 below the given point for type 8.
			y = point.y - (flag * -5);
		}
		else if (
			nodeType == 7
				|| nodeType == 9
				|| nodeType == 11) {
			x = point.x - (flag * 4);
			y = point.y - (flag * 0);
		}
		return new Point(x, y);
	}

	private static boolean isCustomNodeType(ActivityDefinitionStruct ads) {
		String customNodeType = ads.customNodeType;
		if (customNodeType != null && customNodeType.trim().length() > 0){
			return true;
		}
		return false;
	}


}
