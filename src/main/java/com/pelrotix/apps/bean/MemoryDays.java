/*
 * Describes one day of a memory timeline, with its date, photo and upload counts, places, year and
 * display flags, and turns its timestamps into M/d text. getDate and getDateForHome format seconds
 * in the default time zone, and getLongDate turns a yyyy-MM-dd string back into seconds.
 */
package com.pelrotix.apps.bean;

import com.pelrotix.apps.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 回忆录 天数
 *
 */
public class MemoryDays {
	public String date;
	public int realnums;
	public long datetime;
	public int index;	
	public int photonums;	
	public String places;
	public String year;
	public String nopixshowdays;
	public boolean isnopixshow;
	public boolean isyearshow;
	
	public int state;
	
	public int uploadnums;
	/**有多少队相册*/
	public int albumnums;
	
	/**
	 * 把秒级时间戳 date 格式化为 M/d
	 */
	public String getDate(){
        // date must hold a decimal count of seconds, or parseLong throws; multiplying by 1000
        // gives the milliseconds Date takes.
        long time = Long.parseLong(date);   
        Date d = new Date(time * 1000);  
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        // The MM/dd pattern always yields two parts, so indexes 0 and 1 are in range; each part
        // passes through StringUtil.reMoveLeft before rejoining.
        String[] time2 = sdf.format(d).split("/");

        String m = time2[0];
		String days = time2[1];
		m = StringUtil.reMoveLeft(m);
		days = StringUtil.reMoveLeft(days);
		return m+"/"+days;
	}
	
	/**
	 * 把秒级时间戳 datetime 格式化为 M/d
	 */
	public String getDateForHome(){
		// Like getDate but reads the long datetime field, so no parsing can fail; 0 gives the
		// epoch day in the local zone.
		Date d = new Date(datetime * 1000);  
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        String[] time2 = sdf.format(d).split("/");
        String m = time2[0];
		String days = time2[1];
		m = StringUtil.reMoveLeft(m);
		days = StringUtil.reMoveLeft(days);
		return m+"/"+days;
	}
/**
         * 把 yyyy-MM-dd 格式的 date 转为秒数, 格式不对时返回 0
         */
        public long getLongDate(){
                // Reads date as yyyy-MM-dd, a different form from the seconds getDate expects, so
                // a given value suits only one of the two. Fewer than three parts returns 0; a
                // non-numeric part throws NumberFormatException.
                String[] dt = this.date.split("-");
                int y=0,m=0,d=0;
                long dd = 0;
                if(dt.length>=3){
                        y=Integer.parseInt(dt[0]);
                        m=Integer.parseInt(dt[1]);
                        d=Integer.parseInt(dt[2]);
                        SimpleDateFormat tdf = new SimpleDateFormat("yyyy/MM/dd");
                        try {
                                Date dd2 = tdf.parse(y+"/"+m+"/"+d);
                                // The parse gives local midnight, and dividing by 1000 turns
                                // milliseconds into seconds; a ParseException leaves dd at 0.
                                dd = dd2.getTime() / 1000;
                        } catch (ParseException e) {
                                e.printStackTrace();
                        }
                        
                }
                
                
                return dd;
        }
}
