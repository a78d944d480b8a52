/*
 * Converts weights between grams, kilograms, jin and pounds. Most methods read the public
 * WeightUnitCode field on the shared instance: 0 means kilograms, 1 means jin, and any other value
 * means pounds. Results are either raw doubles or text rounded to one decimal with the "##0.0"
 * pattern. WeightBlueToothManager uses changeJIN2KG and changeBL2KG to turn scale readings into
 * kilograms.
 */
package com.branoro.mwellness.bluetoothcommunicationsdk.frame.comman;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * @Des：体重单位切换
 */
public class WeightUnitUtils {

 public static WeightUnitUtils instance;

 /**
  * Creates the instance on first use and returns that same object afterwards, so a WeightUnitCode
  * set on it is seen by every later caller.
  */
 public static WeightUnitUtils getInstance(){
	 if(null==instance){
		 instance=new WeightUnitUtils();
	 }
	 return instance;
 };
 
 /**
  * @param 公斤KG 			0
  * @param 斤 				1
  * @param 磅，英镑 		2
  */
 public int WeightUnitCode = 0;

 /**
  * Any code other than 0 or 1 gives the pound label, e.g. 5 gives "磅".
  */
 public String getWeightUnitValue(int WeightUnitCode){
	 return (WeightUnitCode==0)?"公斤":((WeightUnitCode==1)?"斤":"磅");
 }
 public String getWeightUnitValue(){
	 return (WeightUnitCode==0)?"公斤":((WeightUnitCode==1)?"斤":"磅");
 }
 
 /**
  * Converts grams into the current unit, e.g. 60000 g with code 1 gives 60000 × 0.002 = 120.0.
  */
 public double getWeightValue(double gValue){
	return  (WeightUnitCode==0)?gram2kilo(gValue):((WeightUnitCode==1)?gram2jin(gValue):gram2pound(gValue));
 }
 
 public double gram2kilo(double g){
	 return 0.001d*g;
 }
 public double gram2jin(double g){
	 return 0.002d*g;
 }
 public double gram2pound(double g){
	 return 0.0022046d*g;
 }
 
 
 /**
  * Converts a value in the current unit back to kilograms, e.g. 120 with code 1 gives 60.0, and
  * 132.276 with code 2 gives about 60.
  */
 public double getKiloValue(double gValue){
	double value = gValue;
	if(WeightUnitCode==0){
		value=gValue;
	}else if(WeightUnitCode==1){//share 2jin
		value=gValue/2.0d;
	}else{
		value=gValue/2.2046d;
	}
	return value;
 }
 
 
 /**
  * Output has one decimal place. For example, "60" with code 2 gives "132.3". A non-numeric string
  * throws NumberFormatException.
  */
 public String changeCurrentValueKG(String value){
	// DecimalFormat here uses the default locale, so the decimal separator in the output follows
	// the device settings.
	DecimalFormat df = new DecimalFormat("##0.0");//控制输出的小数点后的位数 
	 double ret=0d;
      if(WeightUnitCode==0){
    	  ret=Double.valueOf(value);
	  }else if(WeightUnitCode==1){//share 2jin
		  ret=Double.valueOf(value)*2d;
	  }else{
		  ret=Double.valueOf(value)*2.2046d;
	  }
	 return df.format(ret);
 }
 
 /**
  * Takes grams and returns the current unit rounded to one decimal, e.g. 60000 g with code 2 gives
  * 60 × 2.2046 = 132.276, then 132.3.
  */
 public double changeCurrentValueG(double value){
	 double ret=0d;
     if(WeightUnitCode==0){
   	  	ret=Double.valueOf(value/1000);
	 }else if(WeightUnitCode==1){//share 2jin
 		ret=Double.valueOf(value/1000)*2d;
	 }else{
		  ret=Double.valueOf(value/1000)*2.2046d;
	 }
     
     // Locale.US keeps the separator a dot, so the Double.parseDouble on the next line can read
     // the formatted text back.
     DecimalFormat df = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));//控制输出的小数点后的位数 
     ret = Double.parseDouble(df.format(ret));
	 return  ret ;
 }
 
 public double changeKG2G(double value){
	return Double.valueOf(value*1000);
 }
 
 /**
  * Halves jin to get kilograms, e.g. 120 gives 60.0.
  */
 public double changeJIN2KG(double value){
        return Double.valueOf(value/(double)2);
}  
 
 
 /**
  * Converts pounds to kilograms with 0.4536, e.g. 132.3 gives about 60.01.
  */
 public double changeBL2KG(double value){
    	return  Double.valueOf( (double)0.4536*value);
 }
 
 /**
  * 计算当前体重
  * @param unit 0 kg, 1 斤,2 英镑
  * @param value
  * @return
  */
 public String changeCurrentValue(int unit,String value){
	// Converts value from the given unit into the current unit. Unit values other than 0 or 1
	// count as pounds, e.g. unit 2, "132.3", code 0 gives 132.3 × 0.4536 ≈ 60.01, shown as "60.0".
	// Non-numeric text throws NumberFormatException.
	double ret=0d;
	 if(unit==0){//share KG
		 if(WeightUnitCode==0){
	    	  ret=Double.valueOf(value);
	         }else if(WeightUnitCode==1){//share 2jin
	      	   ret=Double.valueOf(value)*2d;
			}else{
			  ret=Double.valueOf(value)*2.205d;
			}
	 }else if(unit==1){//share 2jin
		 
		 if(WeightUnitCode==0){
	    	  ret=Double.valueOf(value)*0.5d;
	         }else if(WeightUnitCode==1){//share 2jin
	      	  ret=Double.valueOf(value);
			}else{
			  ret=Double.valueOf(value)*1.1023d;
			}
	 }else{//share 2yinbang
		 
		 if(WeightUnitCode==0){
	    	  ret=Double.valueOf(value)*0.4536d;
	    	  
	         }else if(WeightUnitCode==1){//share 2jin
	      	  ret=Double.valueOf(value)* 0.9072d;
	      	  
			}else{
			  ret=Double.valueOf(value);
			}
	 }
     
     DecimalFormat df = new DecimalFormat("##0.0");//控制输出的小数点后的位数 
	 return  df.format(ret);
 }
}
