/*
 * Holds constant tables of int pairs, per-shape counts and order lists, plus three accessors that
 * let an implementation choose among them. Every shape table has ten pairs, some of them {-1, -1}.
 * The shared shapes and orders lists each hold twelve of their thirteen tables. The count tables
 * have 25 entries, so counts are indexed over a wider range than the shape list.
 */
package jp.calvotor.puyo15th.sprite.anim.data;

public interface ShapeTable
{
    /* ----------------------------------------------------------------
        Shape tables, ten two-int entries each.
       ---------------------------------------------------------------- */

    int shapeOne[][] =
    {
        { 0, 1 }, { 1, 1 }, { -1, -1 }, { -1, -1 },
        { 0, 13 }, { 1, 13 }, { 0, 5 }, { 1, 5 },
        { -1, -1 }, { -1, -1 },
    };

    int shapeTwo[][] =
    {
        { 0, 13 }, { 1, 13 }, { 3, 13 }, { 4, 13 }, { 5, 13 },
        { -1, -1 }, { 0, 7 }, { 0, 3 }, { -1, -1 }, { -1, -1 },
    };

    int shapeThree[][] =
    {
        { 3, 13 }, { 4, 13 }, { 5, 13 }, { 0, 9 }, { 1, 9 },
        { 9, 11 }, { 10, 11 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
    };

    int shapeFour[][] =
    {
        { 9, 11 }, { 10, 11 }, { -1, -1 }, { -1, -1 },
        { 0, 13 }, { 1, 13 }, { 3, 11 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
    };

    int shapeFive[][] =
    {
        { 4, 11 }, { 5, 11 }, { 6, 11 }, { 7, 11 }, { 8, 11 },
        { 0, 11 }, { 11, 11 }, { 1, 11 }, { -1, -1 }, { -1, -1 },
    };

    int shapeSix[][] =
    {
        { 7, 11 }, { 9, 11 }, { 10, 11 }, { 17, 11 },
        { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
    };

    int shapeSeven[][] =
    {
        { -1, -1 }, { 8, 11 }, { -1, -1 }, { -1, -1 },
        { 9, 11 }, { 10, 11 }, { 15, 11 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
    };

    int shapeEight[][] =
    {
        { -1, -1 }, { 7, 11 }, { 12, 11 }, { -1, -1 },
        { 9, 11 }, { 10, 11 }, { 12, 11 }, { 13, 11 }, { -1, -1 }, { -1, -1 },
    };

    int shapeNine[][] =
    {
        { 7, 11 }, { 9, 11 }, { 10, 11 }, { 12, 11 }, { 14, 11 },
        { 0, 13 }, { 1, 13 }, { 0, 5 }, { -1, -1 }, { -1, -1 },
    };

    int shapeTen[][] =
    {
        { 9, 11 }, { 10, 11 }, { 16, 11 },
        { -1, -1 }, { -1, -1 }, { 0, 13 }, { 2, 13 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
    };

    int shapeEleven[][] =
    {
        { 0, 3 }, { 0, 3 }, { 0, 3 }, { 0, 3 },
        { -1, -1 }, { -1, -1 }, { 0, 13 }, { 1, 13 }, { -1, -1 }, { -1, -1 },
    };

    int shapeTwelve[][] =
    {
        { 0, 3 }, { 0, 3 }, { 0, 13 }, { 1, 13 }, { 0, 5 }, { 1, 5 },
        { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
    };

    int shapeThirteen[][] =
    {
        { 0, 3 }, { 0, 13 }, { 1, 13 },
        { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 },
    };

    /**
     * Indices 0–7 are shapeOne to shapeEight and indices 8–11 are shapeTen to shapeThirteen.
     * shapeNine is not in this list and can be reached only by name.
     */
    int shapes[][][] =
    {
        ShapeTable.shapeOne, ShapeTable.shapeTwo, ShapeTable.shapeThree, ShapeTable.shapeFour,
        ShapeTable.shapeFive, ShapeTable.shapeSix, ShapeTable.shapeSeven, ShapeTable.shapeEight,
        ShapeTable.shapeTen, ShapeTable.shapeEleven, ShapeTable.shapeTwelve, ShapeTable.shapeThirteen
    };

    /**
     * Same length as countsB, 25 entries, but it differs at index 10 (37 against 22), index 14 (1
     * against 22) and index 16 (1 against 2). ShapeTableSource returns countsB.
     */
    int countsA[] =
    {
        49,
         6,
        25,
         5,
         5,
         5,
         5,
         5,
         2,
         2,
        37,
         2,
         2,
         1,
         1,
         1,
         1,
         1,
         1,
         1,
         1,
         1,
         1,
         1,
         1
    };

    int countsB[] =
    {
        49,   /* sh 0 */
         6,   /* sh 1 */
        25,   /* sh 2 */
         5,   /* sh 3 */
         5,   /* sh 4 */
         5,   /* sh 5 */
         5,   /* sh 6 */
         5,   /* sh 7 */
         2,   /* sh 8 */
         2,   /* sh 9 */
        22,   /* sh 10 */
         2,   /* sh 11 */
         2,   /* sh 12 */
         1,   /* sh 13 */
        22,   /* sh 14 */
         1,   /* sh 15 */
         2,   /* sh 16 */
         1,   /* sh 17 */
         1,   /* sh 18 */
         1,   /* sh 19 */
         1,   /* sh 20 */
         1,   /* sh 21 */
         1,   /* sh 22 */
         1,   /* sh 23 */
         1    /* sh 24 */
    };

    /* ----------------------------------------------------------------
        Order tables; getOrders(7) is served by ordersI directly.
       ---------------------------------------------------------------- */
    int ordersA[] = { 0, 1, 12, 13, 4, 5 };
    int ordersB[] = { 12, 13, 6, 7, 2, 3 };
    int ordersC[] = { 10, 11, 12, 13, 8, 9 };
    /**
     * Order lists hold six, four or two entries, so callers must use the length of the returned
     * array. ordersE to ordersH are equal in content but are separate arrays.
     */
    int ordersD[] = { 10, 11, 12, 13 };
    int ordersE[] = { 10, 11 };
    int ordersF[] = { 10, 11 };
    int ordersG[] = { 10, 11 };
    int ordersH[] = { 10, 11 };
    int ordersI[] = { 10, 11, 12, 13, 4, 5 };
    int ordersJ[] = { 10, 11, 12, 13 };
    int ordersK[] = { 2, 3, 12, 13 };
    int ordersL[] = { 2, 3, 12, 13, 4, 5 };
    int ordersM[] = { 2, 3, 12, 13 };

    /**
     * Indices 0–7 are ordersA to ordersH and indices 8–11 are ordersJ to ordersM, so everything
     * from ordersJ on sits one index lower than its letter position.
     */
    int orders[][] =
    {
        ShapeTable.ordersA, ShapeTable.ordersB, ShapeTable.ordersC, ShapeTable.ordersD,
        ShapeTable.ordersE, ShapeTable.ordersF, ShapeTable.ordersG, ShapeTable.ordersH,
        ShapeTable.ordersJ, ShapeTable.ordersK, ShapeTable.ordersL, ShapeTable.ordersM
    };

    int[] getCounts();
    /**
     * ShapeTableSource answers phase 7 with shapeNine and any other phase with shapes[phase], so
     * shapes[7] is never returned through it and a phase above 11 throws.
     */
    int[][] getShapes(int phase);
    int[] getOrders(int choice);
}
