/*
 * Maps the integer brandIndex held by ResourceLoader to a fixed device-maker name string, for code
 * that needs a brand label.
 */
package unnamed;

import calrarel.CalraRel;

public class Brand {
	static {
		CalraRel.classLoaded("Brand");
	}

	public static String getBrand(){
	    // Indices 0 through 8 each return their own name; any other value, including negatives,
	    // falls through the switch to "unknown".
	    switch( ResourceLoader.brandIndex ){
	        case 0: return "Nokia";
	        case 1: return "Motorola";
	        case 2: return "Siemens";
	        case 3 :return "SonyEricsson"; 
			case 4 :return "Samsung"; 		    
	        case 5: return "LG";
	        case 6: return "Qtek"; 
			case 7: return "PalmOne";
			case 8: return "Alcatel"; 
	    }
	    return "unknown";
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("Brand");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
