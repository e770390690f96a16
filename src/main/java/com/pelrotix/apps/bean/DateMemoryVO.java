package com.pelrotix.apps.bean;

import java.util.List;

public class DateMemoryVO {

	public List<MemoryDays> memorydays;
	public List<Memoryphotos> memoryphotos;
	
	public class Memoryphotos{
		public List<photoVO> photos;
		public long date;
		
	}
}
