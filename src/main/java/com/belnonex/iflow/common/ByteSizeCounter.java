package com.belnonex.iflow.common;

import java.io.OutputStream;

/**
 * An output stream that keeps nothing and only counts the bytes written to it, used to measure
 * the serialized size of an object.
 */
public class ByteSizeCounter extends OutputStream
{
  private long byteSize = 0;

  public void write(int b)
  {
    byteSize++;
  }

  public void write(byte[] b, int off, int len)
  {
    byteSize += len;
  }

  public long getByteSize()
  {
    return byteSize;
  }
}
