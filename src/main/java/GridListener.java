/*
 * Told by IconGrid.fireFocusEvent about focus events; the grid is passed back so one handler can
 * serve several grids.
 */
public interface GridListener
{
    void onFocusEvent(IconGrid grid, int event, int param);
}
