/*
 * Holds one table column for the matching in CybeNix: its type code, its index in the combined
 * column list, its cell strings, its cell count, the index of the partner column in the other
 * table with the number of matched cells, and the resulting precision or recall ratio.
 */
package cybenix;

import java.util.ArrayList;

public class ColumnRS {
    private byte COLType;
/*  Column type codes (see decodingColType):
    1. MT
    2. OT
    3. MD
    4. OD
    5. MR
    6. OR
    7. MC
    8. OC
    any other value : NONE
    -------------------------------    */
    private int COLNo;
    private ArrayList<String> COLMember;
    private int NumCell;
    private int COLMatch;
    private int NumMatch;
    private double Performance;
    
    
    public ColumnRS(){}
    
    public ColumnRS(byte COLType){
        this.COLType = COLType;
        this.COLMember = new ArrayList<>();
        // -1 marks the column as unpaired, and Process only considers EX columns whose match index
        // is -1 or below.
        COLMatch = -1;
    }
    
    public void SetCOLType(byte COLType){
        this.COLType = COLType;
    }  
    
    public void SetCOLNo(int COLNo){
        this.COLNo = COLNo;
    }
    
    public void SetCOLMember(String Content){
        this.COLMember.add(Content);
    }
    
    public void SetNumCell(int numCell){
        this.NumCell = numCell;
    }

    public void SetCOLMatch(int COLMatch){
        this.COLMatch = COLMatch;
    }
    
    public void SetNumMatch(int NumMatch){
        this.NumMatch=NumMatch;
    }

    
    public byte GetCOLType(){
        return this.COLType;
    }  
    
    public int GetCOLNo(){
        return this.COLNo;
    }
    
    public int GetNumCell(){
        return this.NumCell;
    }
    
    /**
     * Returns the stored list itself, so Process and reverseCheck clone it before overwriting
     * entries with their used-cell marker.
     */
    public ArrayList<String> GetCOLMember(){
        return this.COLMember;
    }
    
    public int GetCOLMatch(){
        return this.COLMatch;
    }
    
    public int GetNumMatch(){
        return this.NumMatch;
    }
    
    public double GetPerformance()
    {
        return this.Performance;
    }
    
    public void SetPerformance(double performance)
    {
        this.Performance = performance;
    }
}
