package jp.calvotor.puyo15th.sprite.anim.data;

public final class ShapeTableSource implements ShapeTable
{
    @Override public final int[] getCounts()     { return ShapeTable.countsB; }

    /* index 7 is served by a table that is not part of the shared lists */
    @Override public final int[][] getShapes(int phase)
    {
        // shapes has no shapeNine entry, so phase 7 is answered here. Phases 8 to 11 read shapeTen
        // to shapeThirteen.
        if (phase == 7) return ShapeTable.shapeNine;
        return ShapeTable.shapes[phase];
    }
    @Override public final int[] getOrders(int choice)
    {
        if (choice == 7) return ShapeTable.ordersI;
        return ShapeTable.orders[choice];
    }
}
