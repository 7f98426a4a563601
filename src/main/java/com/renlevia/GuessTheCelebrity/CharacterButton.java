package com.renlevia.GuessTheCelebrity;

/**
 * One letter slot in either the jumble or the answer panel. A space in filledCharacter means the
 * slot is empty.
 */
public class CharacterButton 
{
	//Private attributes
	private int index;
	//Type - indicating whether the character button is used in Jumble-panel or Answer-Panel
	private byte type;
	
	//Status - indicating whether the filled character is a fixed hint or not
	private byte status;
	private char expectedCharacter;
	private char filledCharacter;
		
	//Static Final attributes	
		//Types of character button
		public static final byte TYPE_JUMBLE=1;
		public static final byte TYPE_ANSWER=2;
		//Status of character button
		public static final byte STATUS_FIXED=1;
		public static final byte STATUS_SHOWN=2;
		public static final byte STATUS_HIDDEN=3;
		
		public static final String BUTTON="<BUTTON>";
		public static final String DATA="<DATA>";
		
	
	//Character button String Representation
	// <DATA><INDEX><DATA><TYPE><DATA><EXPECTED><DATA><FILLED><DATA><STATUS>
	
	public CharacterButton() 
	{
		expectedCharacter=' ';
		filledCharacter=' ';
	}
	
	/**
	 * Inverse of getButtonString. Only the first character of the character fields is kept.
	 * Non-numeric index, type or status throws NumberFormatException, and an empty character field
	 * throws StringIndexOutOfBoundsException.
	 */
	public CharacterButton(String index,String type,String expectedCharacter,String filledCharacter,String fixedStatus) 
	{
		this();
		setIndex(Integer.parseInt(index));
		this.type=Byte.parseByte(type);
		setExpectedCharacter(expectedCharacter.charAt(0));
		setFilledCharacter(filledCharacter.charAt(0));
		status=Byte.parseByte(fixedStatus);
	}
	
	/**
	 * For index 3, type 2, expected 'A', an empty fill and status 2, this gives
	 * "<DATA>3<DATA>2<DATA>A<DATA> <DATA>2". The space must survive parsing, so the fields cannot
	 * be trimmed.
	 */
	public String getButtonString()
	{
			
		StringBuffer buffer=new StringBuffer();		
		buffer.append(DATA);
		buffer.append(index);
		buffer.append(DATA);
		buffer.append(type);
		buffer.append(DATA);
		buffer.append(expectedCharacter);
		buffer.append(DATA);
		buffer.append(filledCharacter);
		buffer.append(DATA);
		buffer.append(status);
		
		
		return buffer.toString();
	}
	
	
	public boolean isStatus_Fixed()
	{
		return (status==STATUS_FIXED);
	}
	
	public boolean isStatus_Shown()
	{
		return (status==STATUS_SHOWN);
	}
	
	public boolean isStatus_Hidden()
	{
		return (status==STATUS_HIDDEN);
	}
	
	public void markStatus_Fixed()
	{
		status=STATUS_FIXED;
	}
	
	public void markStatus_Shown()
	{
		status=STATUS_SHOWN;
	}
	
	
	public void markStatus_Hidden()
	{
		status=STATUS_HIDDEN;
	}
	
	
	public boolean isType_Jumble()
	{
		return (type==TYPE_JUMBLE);
	}	
	public boolean isType_Answer()
	{
		return (type==TYPE_ANSWER);
	}
	
	public void setType_Jumble()
	{
		type=TYPE_JUMBLE;
	}
	public void setTypeAnswer()
	{
		type=TYPE_ANSWER;
	}

	/**
	 * Two spaces also compare equal, so an empty slot that expects ' ' counts as correct.
	 */
	public boolean isFilledCharacterCorrect()
	{
		//If expected character and filled character are same then return true
		return (getExpectedCharacter()==getFilledCharacter());
	}
	
	// This is a sticky behavior
	// Application wants to know whether a filled character is 'EMPTY' or not
	// If application is checking this flag and its not allowed to change it anywhere
	// Then a fixed character in answer button should always return as it has alphabet filled in answer button
	public boolean isFilledCharacterSet()
	{
		//Considered filled if the filled character is not a 'space' or its status is fixed
		return (getFilledCharacter()!=' ' || isStatus_Fixed());
	}
	public boolean isFilledCharacterSame(char filledCharacter)
	{
		//returns true if same
		return (getFilledCharacter()==filledCharacter);
	}
	public boolean isExpectedCharacterSame(char expectedCharacter)
	{
		//returns true if same
		return (getExpectedCharacter()==expectedCharacter);
	}
	
	//Getter and Setters
	public int getIndex() 
	{
		return index;
	}

	public void setIndex(int index) 
	{
		this.index = index;
	}

	public char getExpectedCharacter() 
	{
		return expectedCharacter;
	}

	public void setExpectedCharacter(char expectedCharacter) 
	{
		this.expectedCharacter = expectedCharacter;
	}
	public char getFilledCharacter() 
	{
		return filledCharacter;
	}
	
	public void setFilledCharacter(char filledCharacter) 
	{
		this.filledCharacter = filledCharacter;
	}

	
}
