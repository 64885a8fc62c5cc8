/*
 * Holds one saved client entry and serializes it to DataOutput and back from DataInput. readState
 * must read fields in exactly the order writeState writes them, so the two methods must always
 * change together. The nested ConnectionSettings is written and read last, after all the scalar
 * fields.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import calrarel.CalraRel;

public final class ClientSettings {
    
    /**
     * Static, so it is shared by all instances: writeState writes it as the first int of every
     * record, and readState overwrites it with the value it last read.
     */
    private static int version;
    
    /**
     * Stays -1 until a caller assigns a position.
     */
    public int index = -1;
    /**
     * Defaults to the creation time in milliseconds.
     */
    public long timestamp = System.currentTimeMillis();
    public boolean modified = false;
    
    public byte cacheSize = 2;
    
    public ConnectionSettings connection = new ConnectionSettings();
    
    public String anonymousPassword = "anonymous";
    public boolean passiveMode = true;

    static {
        CalraRel.classLoaded("bs");
        version = 1;
    }
    
    public final void writeState(DataOutput dos) throws IOException {
        // The order of these writes is the stream format; reordering or inserting a field makes
        // records written earlier unreadable by readState.
        dos.writeInt(version);
        dos.writeInt( index );
        dos.writeLong( timestamp );
        dos.writeBoolean( modified );        
        dos.writeUTF( anonymousPassword );
        dos.writeByte( cacheSize );
        dos.writeBoolean( passiveMode );
        connection.writeSettings(dos);
    }
    
    public final void readState(DataInput dis) throws IOException {
        version = dis.readInt();
        index = dis.readInt();
        timestamp = dis.readLong();        
        modified = dis.readBoolean();
        anonymousPassword = dis.readUTF();
        cacheSize = dis.readByte();
        passiveMode = dis.readBoolean();
        connection.readSettings(dis);
    }

    /**
     * Repeats the static initializer so the class's static state can be set up again.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bs");
        version = 1;
    }

    /**
     * Resets the shared version to 0; staticClinitSuperClone sets it back to 1.
     */
    public static void staticSuperCleaningRoutine() {
        version = 0;
    }
}
