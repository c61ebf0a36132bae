package com.prirotor.mdvr.direct.common;

/**
 * Each constant carries an explicit number, 0 through 31. getValue returns that stored number
 * rather than ordinal(), so comparisons should use getValue.
 */
public enum DeviceMainType {
	/** X5-III*/
	X5_III(0), 
    /** A5-III*/
	A5_III(1),	
	/** X7-I*/
	X7_I(2),     
	/**    T5*/
	T5(3),       
	/**    VD-712*/                  
	VD_712(4),   
	/**     X3*/
	X3(5),       
	/**     X1*/
	X1(6),       
	/**   VA-712*/                  
	VA_712(7), 
	/**   VB-712*/                  
	VB_712(8), 
	/**   VC-712*/                  
	VC_712(9), 
	/**   VA-913*/                  
	VA_913(10), 
	/**   VA-920*/                  
	VA_920(11), 
	/**     T2*/                  
	T2(12), 
	/**   VA-714*/                  
	VA_714(13), 
	/**     D5*/                  
	D5(14), 
	/**   VA-916*/                  
	VA_916(15),
	/**     D5M*/                  
	D5M(16),
	/** VE-712 */            
	VE_712(17),
	/** X1-AHD */            
	X1_AHD(18),
	/** XMD3104 */
	XMD3104(19),
	/** D5_35 */
	D5_35(20), 
	/** T6 */
	T6(21), 
	/** A5-II */
	A5_II(22), 
	
	VF_712(23),
	VA_718(24),
	ES4206(25),
	ES8412(26),
	VA_A19(27),
	VB_714(28),
	AVX_6A_II(29),
	AV3_6A_II(30),
	A5_H0804(31);
	
	private int value;
	
	private DeviceMainType(int value){
		this.value = value;
	}
	public int getValue(){
		return this.value;
	}
}
