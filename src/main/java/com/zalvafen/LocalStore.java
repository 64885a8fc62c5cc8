/*
 * Saves a String array as a single record in the named record store and reads it back. The record
 * is an int count followed by each string in writeUTF form, which has a two-byte length prefix.
 * For example, {"a","bc"} takes 4+3+4 = 11 bytes. Every failure is swallowed: a save that fails
 * leaves whatever it managed, and a load that fails returns null.
 */
package com.zalvafen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

public final class LocalStore
{
  private String storeName;

  static
  {
    CalraRel.classLoaded("com.zalvafen.d");
  }

public LocalStore(String storeName)
  {
    this.storeName = storeName;
  }

  /**
   * Opens the store, creating it if needed, and deletes every record so that the next add leaves
   * exactly one.
   */
  private void clearRecords()
  {
    try
    {
      RecordStore recordStore = CalraRel.openRecordStore(this.storeName, true, "com.zalvafen.d");
      RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
      while (recordEnumeration.hasNextElement())
        recordStore.deleteRecord(recordEnumeration.nextRecordId());
      recordStore.closeRecordStore();
    } catch (Exception e) {
    }
  }

  public final void saveStrings(String[] strings)
  {
    try
    {
      // Records are cleared before the strings are written. A null array or element, or a string
      // longer than 65535 encoded bytes, throws after the clear and leaves the store empty.
      clearRecords();
      RecordStore recordStore = CalraRel.openRecordStore(this.storeName, true, "com.zalvafen.d");
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
      dataOutputStream.writeInt(strings.length);
      for (int i = 0; i < strings.length; i++)
        dataOutputStream.writeUTF(strings[i]);
      byte[] bytes = byteArrayOutputStream.toByteArray();
      recordStore.addRecord(bytes, 0, bytes.length);
      byteArrayOutputStream.close();
      recordStore.closeRecordStore();
    } catch (Exception e) {
    }
  }

   public final String[] loadStrings()
  {
    RecordStore recordStore = null;
    try
    {
      // With false, a store that does not exist throws, so loadStrings returns null.
      recordStore = CalraRel.openRecordStore(this.storeName, false, "com.zalvafen.d");
      RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
      // Only the first enumerated record is read. An empty store throws here, and that also yields
      // null.
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordEnumeration.nextRecord());
      DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
      int count = dataInputStream.readInt();
      String[] result = new String[count];
      for (int j = 0; j < count; j++)
        result[j] = dataInputStream.readUTF();
      byteArrayInputStream.close();
      recordStore.closeRecordStore();
      return result;
    }
    catch (Exception e)
    {
      // Closes the store if the failure came after it was opened.
      try
      {
        if (recordStore != null)
          recordStore.closeRecordStore();
      } catch (Exception e2) {
      }
    }
    return null;
  }

  public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("com.zalvafen.d");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
}
