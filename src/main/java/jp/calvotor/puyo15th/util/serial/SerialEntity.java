/*
 * Contract for objects that write themselves to, and read themselves from, serial streams.
 */
package jp.calvotor.puyo15th.util.serial;

import java.io.IOException;

public abstract interface SerialEntity
{
  public abstract void writeTo(SerialOutputStream out)
    throws IOException;

  public abstract void readFrom(SerialInputStream in)
    throws IOException;
}
