package render;

/**
 * Drawing helper of the map view. The map view holds one but draws through its painter list.
 */
public class Renderer {
}
