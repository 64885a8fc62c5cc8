/*
 * Turns directory-listing text into parallel arrays with one element per entry and reads them back
 * through a cursor: next advances index and each getter returns the element at index. parse picks
 * a column layout from the system string and from the first character of the listing. Getters are
 * valid only after next has returned true.
 */
package unnamed;

import calrarel.CalraRel;

public final class FileListParser {
    
    private byte[] types;
    private long[] sizes;
    private String[] permissions;
    private String[] owners;   
    private String[] groups;
    private String[] paths;
    private String[] dates;
    
    /**
     * Starts at -1, so calling a getter before next throws ArrayIndexOutOfBoundsException.
     */
    private int index = -1;

    static {
        CalraRel.classLoaded("by");
        String[] typeNames = { "", "Directory", "File", "Link", "Blk_Dev", "Char_dev", "Other" };
    }
    
    public final String getDate() {
        // parseWindows never allocates dates, so its entries report "".
        return dates != null ? dates[index] : "";
    }    
    
    public final String getGroup() {
        return groups[index];
    }
    
    public final String getPath() {
        return paths[index];
    }    
    
    public final String getOwner() {
        return owners[index];
    }    
    
    public final String getPermissions() {
        return permissions[index];
    }
    
    public final long getSize() {
        return sizes[index];
    }   
    
    public final byte getType() {
        return types[index];
    }
    
    public final boolean next() {
        if ( paths != null ) {
            if ( index < paths.length - 1 ) {
                index++;
                return true;
            }
        }
        return false;
    }
    
    public final int count() {
        // Returns 0 before any parse and for an empty listing.
        return paths != null ? paths.length : 0;
    }
    
    public final void parse( String listing, String system ) {
        
        // An empty listing leaves every array null, so count is 0 and next returns false.
        if ( listing.length() <= 0 ) {
            return;
        }
        
        // Case-insensitive substring match on the system string.
        boolean windows = system.toLowerCase().indexOf("windows") != -1;
        
        if ( !windows ) {
            // A first line that is not an entry is a header line
            if ( listing.charAt(0) != 'd' &&
                   listing.charAt(0) != '-' &&
                   listing.charAt(0) != 'l' &&
                   listing.charAt(0) != 'b' &&
                   listing.charAt(0) != 'c' ) {
                this.parseWithHeader( listing, 1 );
                return;
            }            
            this.parseWithHeader( listing, 0 );            
        } else { 
            // With a Windows system string, a first character that is not a Unix type letter
            // selects the column parser in parseWindows.
            if ( listing.charAt(0) != 'd' &&
                   listing.charAt(0) != '-' &&
                   listing.charAt(0) != 'l' &&
                   listing.charAt(0) != 'b' &&
                   listing.charAt(0) != 'c' ) {
                this.parseWindows( listing );
                return;
            }            
            this.parseWithHeader( listing, 0 );
        }
    }    
    
    private void parseWithHeader( String listing, int header ) {
        
        // The header line is not counted as an entry.
        int count = countLines( listing ) - header;
        
        types = new byte[count];
        permissions = new String[count];
        owners = new String[count];
        groups = new String[count];
        sizes = new long[count];
        paths = new String[count];
        dates = new String[count];
        
        int pos = 0;
        if ( header == 1 ) {
            pos = listing.indexOf('\n') + 1;
        }
        for ( int i = 0; i < count; i++ ) {
            int end = listing.substring( pos ).indexOf('\n');
            // The last line may end without a newline.
            if ( end == -1 ) {
                end = listing.length() - pos;
            }
            String token = listing.substring(pos, pos + end);
            pos += end + 1;
            
            final byte SIZE = 3;
            int size = SIZE;
            Tokenizer tok = new Tokenizer( token, " " );
            // First column is the permission string: its first character gives the type and the
            // rest is kept in permissions.
            token = tok.nextToken();
            this.types[i] = this.typeOf(token);
            this.permissions[i] = this.stripType(token);
            // Skips the second column.
            tok.nextToken();
            
            String gro = "";
            this.owners[i] = tok.nextToken();
            this.groups[i] = tok.nextToken();
            // Block and character devices have an extra column before the size, which is kept in
            // gro.
            if ( this.types[i] == 4 || this.types[i] == 5 ) {
                gro = tok.nextToken();
            }
            
            this.dates[i] = "";
            
            try {
                // Example: "-rw-r--r-- 1 u g 1234 X Y Z a.txt" gives owner "u", group "g", size
                // 1234, dates "X Y Z" and path "a.txt".
                this.sizes[i] = Long.parseLong(token = tok.nextToken());
            } catch( NumberFormatException nfe ) {
                // Fallback for lines without a group column: "-rw-r--r-- 1 u 1234 X Y Z a.txt"
                // parses "1234" from groups as the size, starts dates with "X", clears the
                // group, and reads only two more columns.
                try {
                    this.sizes[i] = Long.parseLong(this.groups[i]);
                } catch( NumberFormatException nfe_ ) {
                    this.sizes[i] = Long.parseLong(gro);
                }
                this.dates[i] = "";
                this.dates[i] += token + " ";
                this.groups[i] = "";
                size = SIZE - 1;
            }
            
            int k = 0;
            while ( k < size ) {
                
                if ( k > 0 ) {
                    this.dates[i] += " ";
                }
                
                // Joins the next size columns with single spaces.
                this.dates[i] += tok.nextToken();
                k++;
            }
            
            // The rest of the line, spaces included, is the path.
            this.paths[i] = tok.nextToken("\n").trim();
            
            if ( this.types[i] == 3 ) {
                //Links are listed as "name -> target": cut at the last arrow
                int first = this.paths[i].indexOf("->");
                // Finds the last "->", so "a -> b -> c" is cut to "a -> b".
                int last = first;
                while ( last > -1 ) {
                    last = paths[i].indexOf("->", last + 1);
                    if ( last > -1 ) {
                        first = last;
                    }
                }
                if ( first > -1 ) {
                    this.paths[i] = this.paths[i].substring(0, first).trim();
                }
            }            
        }
    }

    private void parseWindows( String listing ) {
        
        // Each line keeps its first two columns out; the third is "<DIR>" or a size, and the rest
        // is the name. Owner, group and permissions stay empty.
        int count = countLines( listing );
        
        types = new byte[count];
        permissions = new String[count];
        owners = new String[count];
        groups = new String[count];
        sizes = new long[count];
        paths = new String[count];
        
        int pos = 0;
        String token = null;
        for ( int i = 0; i < count; i++ ) {
            int end = listing.substring( pos ).indexOf('\n');
            if ( end == -1 ) {
                end = listing.length() - pos;
            }
            token = listing.substring(pos, pos + end);
            pos += end + 1;
            
            this.permissions[i] = "";
            this.owners[i] = "";
            this.groups[i] = "";
            
            Tokenizer tok = new Tokenizer( token, " " );
            final byte START_SIZE = 2;
            for ( int k = 0; k < START_SIZE; k++ ) {
                tok.nextToken();
            }
            
            token = tok.nextToken();
            
            if ( token.equals("<DIR>") ) {
                this.types[i] = 1;
                this.sizes[i] = 0L;
            } else {
                this.types[i] = 2;
                this.sizes[i] = Long.parseLong(token);
            }
            
            this.paths[i] = tok.nextToken("\n").trim();
        }
    }
    
    private byte typeOf( String token ) {
        
        // Maps the type letters d, -, l, b and c to 1 through 5, and anything else to 6.
        char type = token.charAt(0);
        
        int typeint;
        
        if ( type == 'd' ) {
            typeint = 1;
        } else if ( type == '-' ) {
            typeint = 2;
        } else if ( type == 'l' ) {
            typeint = 3;
        } else if ( type == 'b' ) {
            typeint = 4;
        } else if ( type == 'c' ) {
            typeint = 5;
        } else {
            typeint = 6;
        }
        
        return (byte)typeint;
    }
    
    private String stripType( String token ) {   
        return token.substring(1, token.length());
    }
    
    /**
     * Counts newline-terminated lines plus one trailing line without a newline: "a\nb" gives 2 and
     * "a\n" gives 1.
     */
    private int countLines( String text ) {
        int result = 0;
        int init = 0;
        int pos = text.substring(init).indexOf("\n");
        while ( pos != -1 ) {
            result++;
            init = init + pos + 1;
            pos = text.substring(init).indexOf("\n");
        }
        if ( text.substring(init).length() > 0 ) {
            result++;
        }        
        return result;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("by");
        String[] typeNames = { "", "Directory", "File", "Link", "Blk_Dev", "Char_dev", "Other" };
    }

    public static void staticSuperCleaningRoutine() {}
}
