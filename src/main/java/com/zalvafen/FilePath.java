package com.zalvafen;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;

// A path of the phone's file system in the form "/root/folder/", opened as "file://" + path.
public final class FilePath
{
  private String path;

  static
  {
    CalraRel.classLoaded("com.zalvafen.e");
  }

  public FilePath(String path)
  {
    this.path = path;
  }

  // the file system's roots, each as a path "/root/"
  public static String[] listRoots()
  {
    Vector vector = new Vector();
    Enumeration enumeration = FileSystemRegistry.listRoots();
    while (enumeration.hasMoreElements())
      vector.addElement("/" + enumeration.nextElement());
    String[] roots = new String[vector.size()];
    vector.copyInto(roots);
    return roots;
  }

  public final boolean isDirectory()
  {
    try
    {
      FileConnection fileConnection = (FileConnection)FakeConnector.open("file://" + this.path, Connector.READ);
      boolean bool = fileConnection.isDirectory();
      fileConnection.close();
      return bool;
    }
    catch (Exception e)
    {
    }
    return false;
  }

  // the folder's entries as full paths (a folder's ends with "/"), or null when it cannot be read
  public final String[] list()
  {
    try
    {
      FileConnection fileConnection = (FileConnection)FakeConnector.open("file://" + this.path, Connector.READ);
      Vector vector = new Vector();
      Enumeration enumeration = fileConnection.list();
      while (enumeration.hasMoreElements())
        vector.addElement(this.path + enumeration.nextElement());
      fileConnection.close();
      String[] files = new String[vector.size()];
      vector.copyInto(files);
      return files;
    }
    catch (Exception e)
    {
    }
    return null;
  }

  public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("com.zalvafen.e");
  }

  public static void staticSuperCleaningRoutine()
  {
  }
}
