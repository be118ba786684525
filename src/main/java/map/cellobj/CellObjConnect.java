/*
 * Declares one accessor for the image a cell object shows.
 */
package map.cellobj;

import app.graphics.GameImage;

public interface CellObjConnect {

	GameImage getImage();

}
