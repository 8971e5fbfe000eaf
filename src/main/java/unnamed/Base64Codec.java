/*
 * Encodes bytes as text with a 64-character alphabet that ends in '.' and '_', padded with '-'. It
 * also feeds byte or string input into one shared static Md5Digest and returns its digest after
 * each call. The engine is created on first use and later input goes into the same object, so a
 * result depends on what earlier callers passed.
 */
package unnamed;

public class Base64Codec
{

  /**
   * Shared by every caller of process and processUpdate; it stays null until the first of those
   * calls.
   */
  public static Md5Digest engine;

  public static String toBase64(byte[] data)
  {
    int i = 0;
    // Length rounded down to whole 3-byte groups, each of which becomes four characters; for 0x4D
    // 0x61 0x6E the indices are 19, 22, 5 and 46, giving "TWFu".
    int l = data.length - data.length % 3;
    StringBuffer resultBuf = new StringBuffer(data.length);
    int[] sizedData = new int[data.length];

    for(i = 0; i < data.length; i++) {
      sizedData[i] = data[i] & 0xFF;
    }
    for(i = 0; i < l; i+=3) {
      resultBuf.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(sizedData[i] >> 2));
      resultBuf.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt((sizedData[i] << 4) & 0x30 | sizedData[i + 1] >> 4));
      resultBuf.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt((sizedData[i + 1] << 2) & 0x3C | sizedData[i + 2] >> 6));
      resultBuf.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(sizedData[i + 2] & 0x3F));
    }

    // One leftover byte yields two characters plus "--" and two yield three plus "-"; an empty
    // array yields an empty string.
    switch(sizedData.length - l) {
      case 2:
        resultBuf.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(sizedData[l] >> 2));
        resultBuf.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt((sizedData[l] << 4) & 0x30 | sizedData[l + 1] >> 4));
        resultBuf.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt((sizedData[l + 1] << 2) & 0x3C));
        resultBuf.append("-");
        break;
      case 1:
        resultBuf.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt(sizedData[l] >> 2));
        resultBuf.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._".charAt((sizedData[l] << 4) & 0x30));
        resultBuf.append("--");
        break;
    }

    return resultBuf.toString();
  }

  public static byte[] processString(String str)
  {
    return process(str.getBytes());
  }

  public static byte[] process(byte[] Data) {
    if(engine == null) {
      engine = new Md5Digest(Data);
    } else {
      engine.update(Data);
    }
    return engine.digest();
  }

  public static byte[] processUpdate(byte[] Data)
  {
    if (engine == null)
      engine = new Md5Digest(Data);
    else {
      engine.update(Data);
    }
    return engine.digest();
  }

  public static byte[] encodeWithKey(String Data1, String Data2) {
    return Md5Crypt.crypt(Data1, Data2).getBytes();
  }
}
