/*
 * Draws one flat or textured shape from stored points through a single Graphics call chosen by
 * type. draw moves the points by the object's offset and, unless init fixed the position, by the
 * shared surface context. A new or reset shape is hidden, and update does nothing.
 */
package jp.calvotor.puyo15th.draw.anim;

import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.RegistryData;

public final class ShapeObject extends RenderObject {
   private int textureId;

   private int color;

   /**
    * Shape kind read by draw: 1 filled rectangle, 2 triangle, 3 textured triangle, 4 quad, 5
    * textured quad; 0 or any other value draws nothing.
    */
   private int type;

   /**
    * Sixteen coordinates; textured kinds put source coordinates first and screen points after, and
    * only screen points get the draw offset.
    */
   private int[] vertices;

   private RegistryData sheet;

   private int page;

   private boolean fixed;

   public ShapeObject() {
      this.vertices = new int[16];
      // RenderObject's constructor has already made the object visible; clearState turns that off
      // again.
      this.clearState();
   }

   private void clearState() {
      this.textureId = 0;
      this.color = 0;
      this.type = 0;
      for (int i = 0; i < vertices.length; i++) {
         this.vertices[i] = 0;
      }
      this.setVisible(false);
      this.page = 0;
      this.fixed = false;
   }

   /**
    * Not RenderObject's private init; it only makes draw skip the context offset.
    */
   public final void init() {
      this.fixed = true;
   }

   public final void setTriangle(int x0, int y0, int x1, int y1, int x2, int y2) {
      // Unlike setQuad, this also enables drawing and fixes texture id -1 and colour 128.
      this.type = 2;
      this.textureId = -1;
      this.vertices[0] = x0;
      this.vertices[1] = y0;
      this.vertices[2] = x1;
      this.vertices[3] = y1;
      this.vertices[4] = x2;
      this.vertices[5] = y2;
      this.color = 128;
      this.page = 0;
      this.setEnabled(true);
   }

   public final void setQuad(int texId, int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
      this.type = 4;
      this.textureId = texId;
      this.vertices[0] = x0;
      this.vertices[1] = y0;
      this.vertices[2] = x1;
      this.vertices[3] = y1;
      this.vertices[4] = x2;
      this.vertices[5] = y2;
      this.vertices[6] = x3;
      this.vertices[7] = y3;
      this.color = color;
      this.page = 0;
   }

   public final void draw(Graphics g, int x, int y) {
      int gameOffsetX, gameOffsetY;
      if (!this.fixed) {
         gameOffsetX = x + this.getOffsetX() + context.getColorDepth();
         gameOffsetY = y + this.getOffsetY() + context.getRefreshRate();
      } else {
         gameOffsetX = x + this.getOffsetX();
         gameOffsetY = y + this.getOffsetY();
      }
      switch (this.type) {
      case 1:
         // Only the first two values are moved; the third and fourth reach the call unchanged.
         g.fillRectWithBlend(this.textureId, this.vertices[0] + gameOffsetX, this.vertices[1] + gameOffsetY, this.vertices[2],
               this.vertices[3], this.color);
         break;
      case 2:
         g.drawTriangle(this.textureId, this.vertices[0] + gameOffsetX, this.vertices[1] + gameOffsetY, gameOffsetX
               + this.vertices[2], this.vertices[3] + gameOffsetY, gameOffsetX + this.vertices[4], this.vertices[5]
               + gameOffsetY, this.color);
         break;
      case 3:
         // The first six values, read against the sheet page, are not offset; the last three
         // points are.
         g.drawTriangleTextured(this.sheet.getObjects(), this.page, this.vertices[0], this.vertices[1],
               this.vertices[2], this.vertices[3], this.vertices[4], this.vertices[5], this.vertices[6]
               + gameOffsetX, this.vertices[7] + gameOffsetY, this.vertices[8] + gameOffsetX, this.vertices[9]
               + gameOffsetY, this.vertices[10] + gameOffsetX, this.vertices[11] + gameOffsetY, this.color);
         break;
      case 4:
         g.drawQuad(this.textureId, this.vertices[0] + gameOffsetX, this.vertices[1] + gameOffsetY, gameOffsetX
               + this.vertices[2], this.vertices[3] + gameOffsetY, gameOffsetX + this.vertices[4], this.vertices[5]
               + gameOffsetY, gameOffsetX + this.vertices[6], this.vertices[7] + gameOffsetY, this.color);
         break;
      case 5:
         g.drawQuadTextured(this.sheet.getObjects(), this.page, this.vertices[0], this.vertices[1],
               this.vertices[2], this.vertices[3], this.vertices[4], this.vertices[5], this.vertices[6],
               this.vertices[7], this.vertices[8] + gameOffsetX, this.vertices[9] + gameOffsetY, this.vertices[10]
               + gameOffsetX, this.vertices[11] + gameOffsetY, this.vertices[12] + gameOffsetX, this.vertices[13]
               + gameOffsetY, this.vertices[14] + gameOffsetX, this.vertices[15] + gameOffsetY, this.color);
         break;
      }
   }

   public final void reset() {
      // super.reset makes the object visible again, so clearState must run after it to hide it.
      super.reset();
      clearState();
   }

   public final void update() {
   }
}
