package synolin.beaconplus.economy.formatter;

import java.math.BigDecimal;

import org.bukkit.configuration.ConfigurationSection;

public class EconomyRounding {

	private int mode;
	private int scale;
	
	/**
	 * Scale comes from "Scale" (0 when absent). A Mode name that is absent or not matched in setMode
	 * leaves mode at 0, which is BigDecimal.ROUND_UP.
	 */
	public EconomyRounding(ConfigurationSection config) {
		setMode(config.getString("Mode", ""));
		scale = config.getInt("Scale");
	}
	
	// unknown names keep the current mode
	public void setMode(String mode) {
		switch (mode){
		case "UP":{
			this.mode = BigDecimal.ROUND_UP;
			break;
		}
		case "DOWN":{
			this.mode = BigDecimal.ROUND_DOWN;
			break;
		}
		case "CEILING":{
			this.mode = BigDecimal.ROUND_CEILING;
			break;
		}
		case "FLOOR":{
			this.mode = BigDecimal.ROUND_FLOOR;
			break;
		}
		case "HALF_UP":{
			this.mode = BigDecimal.ROUND_HALF_UP;
			break;
		}
		case "HALF_DOWN":{
			this.mode = BigDecimal.ROUND_HALF_DOWN;
			break;
		}
		case "HALF_EVEN":{
			this.mode = BigDecimal.ROUND_HALF_EVEN;
			break;
		}
		case "UNNECESSARY":{
			this.mode = BigDecimal.ROUND_UNNECESSARY;
			break;
		}
		default:
			break;
		}
	}
	
	public BigDecimal round(BigDecimal bigDec){
		// Example: scale 1 with HALF_UP turns 2.25 into 2.3. UNNECESSARY throws
		// ArithmeticException whenever digits would be lost.
		return bigDec.setScale(scale, mode);
	}
	
}
