/*
 * Scores extracted tables against ground-truth tables. Tab-separated files in the EX and GA
 * folders are read into column objects, and each GA column is paired with the unpaired EX column
 * that shares the most similar cells. Per-column precision and recall are then printed, along with
 * averaged precision, recall and F1. main calls Process, which reads GA then EX through ReadGA and
 * ReadEX, with ProcessHeader building the columns. Process then pairs columns using CountLCSChar
 * and reverseCheck, computes the ratios and prints both tables with ShowTable. The MaxCellNum
 * field is shared scratch state: the readers overwrite it for each file and ShowTable overwrites
 * it again for each table.
 */
package cybenix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CybeNix {
    /**
     * Relative to the working directory, with EX and GA subfolders expected inside it.
     */
    static String Folder = "./Count_score/set/";
    int MaxCellNum = 0;
    /**
     * Two cells count as the same only when CountLCSChar is strictly above this ratio.
     */
    double ThrCharSim = 0.7;
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        File EXFile = new File(Folder+"EX");
        File GAFile = new File(Folder+"GA");
        // A missing folder prints a message, while an existing but empty folder ends the run with
        // no output.
        if (EXFile.exists()==false||GAFile.exists()==false){
            System.out.println("Folder EX/GA not found!");
        }else{
            if((EXFile.listFiles().length>0)&&(GAFile.listFiles().length>0)){
                try {
                    CybeNix CPSet = new CybeNix();
                    CPSet.Process(EXFile.listFiles(),GAFile.listFiles());
                } catch (Exception ex) {
                    Logger.getLogger(CybeNix.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
    
    private void Process(File[] EXfiles, File[] GAfiles) throws Exception{
        int ColMax;
        // Columns from all files of a folder sit in one list, so the indexes stored by SetCOLMatch
        // point into these combined lists.
        ArrayList<ColumnRS> GA = ReadGA(GAfiles);
        ArrayList<ColumnRS> EX = ReadEX(EXfiles);
        ColumnRS aGA; ColumnRS aEX;
        ArrayList<String> GAMember; ArrayList<String> EXMember;
        int GASize = GA.size(); int EXSize = EX.size();
        int MaxCorrect = 0;
        int Correct = 0;
        
        // Greedy pairing in GA order: each GA column takes its best EX column, and that EX column
        // is then closed to later GA columns.
        for (int iGA=0;iGA<GASize;iGA++){
            aGA = GA.get(iGA);
            ColMax = -1;
            MaxCorrect = 0;
            for (int iEX=0;iEX<EXSize;iEX++){
                aEX = EX.get(iEX);
                
                // Skips EX columns already paired with an earlier GA column.
                if (aEX.GetCOLMatch()<=-1){
                    Correct = 0;
                    GAMember = aGA.GetCOLMember();
                    // Cloned so the used-cell marker does not overwrite stored cells, and so
                    // within one comparison each EX cell matches at most one GA cell. Blank cells
                    // are " " and trim to empty, so CountLCSChar gives 0 and they never match.
                    EXMember = (ArrayList<String>)aEX.GetCOLMember().clone();
                    for (int iGAM=0;iGAM<GAMember.size();iGAM++){
                        for (int iEXM=0;iEXM<EXMember.size();iEXM++){
                            if(!(EXMember.get(iEXM).equals(":: done ::"))){
                                // The first unused EX cell above the threshold is taken, not the
                                // most similar one.
                                if (this.CountLCSChar(GAMember.get(iGAM).trim(), EXMember.get(iEXM).trim())>this.ThrCharSim){
                                    Correct++;
                                    EXMember.set(iEXM, ":: done ::");
                                    break;
                                }
                            }
                        }
                    }
                    
                    // The strict comparison keeps the earliest EX column on ties. The candidate is
                    // dropped if reverseCheck finds a later GA column that would match more of
                    // this EX column's cells.
                    if (Correct>MaxCorrect){
                        if (reverseCheck(aEX, iGA + 1, Correct, GA)) {
                            MaxCorrect = Correct;
                            ColMax = iEX;
                        } 
                    }
                }
            }
            // With no match above zero, both sides keep COLMatch -1 and NumMatch 0. Otherwise each
            // side records the other's index and the same count.
            if (MaxCorrect>0){
                aGA.SetCOLMatch(ColMax);
                aGA.SetNumMatch(MaxCorrect);
                aEX = EX.get(ColMax);
                aEX.SetCOLMatch(iGA);
                aEX.SetNumMatch(MaxCorrect);
            }
            
        }
        double totalPT = 0, averagePT = 0;
        double totalRT = 0, averageRT = 0;
        double totalPD = 0, averagePD = 0;
        double totalRD = 0, averageRD = 0;
        int T = 0 ;
        int D = 0;
        double temp;
        // Precision per EX column is matched cells over its cell count, e.g. 6 of 8 gives 0.75,
        // and a zero in either gives 0.
        for(int i = 0 ;i < EX.size(); i++)
        {
            aEX = EX.get(i);
            if (aEX.GetNumMatch() == 0 || aEX.GetNumCell() == 0) {
                temp = 0;
            } else {
                temp = (double)aEX.GetNumMatch()/aEX.GetNumCell();
            }
            aEX.SetPerformance(temp);
            // Codes 0-2 (NONE, MT, OT) are totalled apart from codes 3-4 (MD, OD); only the MD/OD
            // averages are printed.
            if(aEX.GetCOLType() < 3){
                totalPT += temp;
                T++;
            }else
            {
                totalPD += temp;
                D++;
            }
        }
        
        // If no column fell into a group, its average is 0.0/0, which is NaN.
        averagePT = totalPT/T;
        averagePD = totalPD/D;
        // The counters are reused for the GA pass, while the totals are separate variables.
        T = 0;
        D = 0;
        
        // Recall per GA column, computed the same way from the GA side's match count and cell
        // count.
        for(int i = 0; i < GA.size();i++)
        {
            aGA = GA.get(i);
            if (aGA.GetNumMatch() == 0 || aGA.GetNumCell() == 0) {
                temp = 0;
            } else {
                temp = (double)aGA.GetNumMatch()/aGA.GetNumCell();
            }
            aGA.SetPerformance(temp);
            if(aGA.GetCOLType() < 3) {
                totalRT += temp;
                T++;
            }else {
                totalRD += temp;
                D++;
            }
        }
        averageRT = totalRT/T;
        averageRD = totalRD/D;
        // Printed after Performance is set, because ShowTable reads it for its last row.
        this.ShowTable(EX, "ex");
        this.ShowTable(GA, "ga");
        
        DecimalFormat df = new DecimalFormat("0.000");    
        System.out.println("Precision Data: \t" + df.format(averagePD));
	System.out.println("Recall Data: \t" + df.format(averageRD));
        // Harmonic mean, e.g. P 0.8 and R 0.6 give 2*0.48/1.4 = 0.686; 0 when both are 0.
        System.out.println("F-1 Data: \t" + df.format((averagePD+averageRD)==0 ? 0 : (2*averagePD*averageRD)/(averagePD+averageRD)));
    }
    
    /**
     * Prints one tab-separated field per column in each row: type, index, partner index, cell
     * count and matched count. It then prints the cells row by row, followed by precision for EX
     * or recall for GA. Cell rows run to the largest cell count, and a column with fewer members
     * gets a blank field.
     */
    private void ShowTable(ArrayList<ColumnRS> Table, String key){
        DecimalFormat df = new DecimalFormat("0.000");
        //Gets Max Numbers of cell
        MaxCellNum = 0;
        int Row;
        for(int iTbl=0;iTbl<Table.size();iTbl++){
            if (Table.get(iTbl).GetNumCell()>this.MaxCellNum){
                MaxCellNum = Table.get(iTbl).GetNumCell();
            }
        }
        
        System.out.print("Col Type"+"\t");
        for(int iCol=0;iCol<Table.size();iCol++){
            System.out.print(this.decodingColType(Table.get(iCol).GetCOLType())+"\t");            
        }
        System.out.println();
        
        System.out.print("Col No"+"\t");
        for(int iCol=0;iCol<Table.size();iCol++){
            System.out.print(Table.get(iCol).GetCOLNo()+"\t");            
        }
        System.out.println();        
        
        System.out.print("Col Match"+"\t");
        for(int iCol=0;iCol<Table.size();iCol++){
            System.out.print(Table.get(iCol).GetCOLMatch()+"\t");            
        }
        System.out.println();
        
        if (key.equals("ex")){
            System.out.print("#Cells EX"+"\t");
        }else{
            System.out.print("#Cells GA"+"\t");
        }
        for(int iCol=0;iCol<Table.size();iCol++){
            System.out.print(Table.get(iCol).GetNumCell()+"\t");      
        }
        System.out.println();
        
        System.out.print("#Matched Cells"+"\t");
        for(int iCol=0;iCol<Table.size();iCol++){
            System.out.print(Table.get(iCol).GetNumMatch()+"\t");      
        }
        System.out.println();
        
        ArrayList<String> Member;
        // The row index is used as the position in each member list, and the row limit comes from
        // NumCell rather than from member counts.
        for(Row=0;Row<this.MaxCellNum;Row++){
            System.out.print("\t");
            for(int iTbl=0;iTbl<Table.size();iTbl++) {
                Member = Table.get(iTbl).GetCOLMember();
                if (Row<Member.size()){
                    System.out.print(Member.get(Row)+"\t");
                }else{
                    System.out.print(" \t");
                }
            }
            System.out.println();
        }
        System.out.println();
        if (key.equals("ex")){
            System.out.print("#Precision"+"\t");
            for(int iCol=0;iCol<Table.size();iCol++){
                System.out.print(df.format(Table.get(iCol).GetPerformance())+"\t");
            }
            System.out.println();
        }
        if (key.equals("ga")){
            System.out.print("#Recall"+"\t");
            for(int iCol=0;iCol<Table.size();iCol++){
                System.out.print(df.format(Table.get(iCol).GetPerformance())+"\t");
            }
            System.out.println();
        }
    }
    
    private ArrayList<ColumnRS> ReadGA(File[] GAfiles) throws Exception{
        ArrayList<ColumnRS> GA;
        ArrayList<ColumnRS> AllGA = new ArrayList<>();
        
        // Each file is one table whose columns are appended in file order, and cell counts are
        // kept per file.
        int NumFile = GAfiles.length;
        for (int iGA=0;iGA<NumFile;iGA++){
            // The first pass counts lines, and subtracting the header gives the number of data
            // rows, e.g. a header plus five rows gives 6 - 1 = 5.
            MaxCellNum = 0;
            String GAFile = GAfiles[iGA].getPath();
            try(BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(GAFile),"UTF8"))) {
                while((br.readLine())!=null){
                    MaxCellNum++;
                }
                MaxCellNum--;
            }
            try(BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(GAFile),"UTF8"))) {
                GA = new ArrayList<>();
                String CurrentLine;
                // The header makes one column per field, and data field iF goes to column iF, so a
                // row with more fields than the header throws IndexOutOfBoundsException.
                this.ProcessHeader(br.readLine(), GA);
                String[] FieldRead; int FieldSize; 
                String[] Content;
                ColumnRS aCol;
                int once;        
                once = 0;          
                while((CurrentLine=br.readLine())!=null){
                    once++;
                    // The -1 keeps trailing blank cells, so every column of the first row gets its
                    // cell count.
                    FieldRead = CurrentLine.split("\t", -1);
                    FieldSize = FieldRead.length;
                    for(int iF=0; iF<FieldSize; iF++){
                        aCol = GA.get(iF);
                        if((("".equals(FieldRead[iF]))||(" ".equals(FieldRead[iF])))){
                            aCol.SetCOLMember(" ");
                        }else{
                            // Non-blank GA cells hold parts joined by " :: ", and only the second
                            // part is kept, e.g. "3 :: Paris" gives "Paris". A cell without that
                            // separator throws ArrayIndexOutOfBoundsException.
                            Content = FieldRead[iF].split("( :: )");
                            aCol.SetCOLMember(Content[1]);
                        }
                        // The cell count is set only while reading the first data row, for each
                        // column that row reaches.
                        if (once == 1){
                            aCol.SetNumCell(MaxCellNum);
                        }
                    }        
                }
            }   
            AllGA.addAll(GA);
        }
        
        // Numbers columns by their position in the combined list, which is the same index Process
        // stores for partners.
        for (int i=0;i<AllGA.size();i++){
            ColumnRS aCol = AllGA.get(i);
            aCol.SetCOLNo(i);
        }
        
        return AllGA;
    }
    
    private ArrayList<ColumnRS> ReadEX(File[] EXfiles) throws Exception{
        ArrayList<ColumnRS> EX;
        ArrayList<ColumnRS> AllEX = new ArrayList<>();
        
        int NumFile = EXfiles.length;
        for (int iEX=0; iEX<NumFile; iEX++) {
            MaxCellNum = 0;
            String EXFile = EXfiles[iEX].getPath();
            try(BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(EXFile),"UTF8"))) {
                while((br.readLine())!=null){
                    MaxCellNum++;
                }
                MaxCellNum--;
            }
            try(BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(EXFile),"UTF8"))) {
                EX = new ArrayList<>();
                String CurrentLine;
                this.ProcessHeader(br.readLine(), EX);
                String[] FieldRead; int FieldSize;
                ColumnRS aCol;
                while((CurrentLine=br.readLine())!=null){
                    // Without a limit, split drops trailing empty fields, so trailing blank cells
                    // in a row add no members to those columns.
                    FieldRead = CurrentLine.split("\t");
                    FieldSize = FieldRead.length;
                    for(int iF=0; iF<FieldSize; iF++){
                        aCol = EX.get(iF);
                        if((("".equals(FieldRead[iF]))||(" ".equals(FieldRead[iF])))){
                            aCol.SetCOLMember(" ");
                        }else{
                            // EX cells are kept whole, unlike GA cells.
                            aCol.SetCOLMember(FieldRead[iF]);
                        }
                        // Set for every field of every row, always to the same per-file count, so
                        // a column that no row reaches keeps 0.
                        aCol.SetNumCell(MaxCellNum);
                    }        
                }
            }   
            AllEX.addAll(EX);
        }
        
        for (int i=0;i<AllEX.size();i++){
            ColumnRS aCol = AllEX.get(i);
            aCol.SetCOLNo(i);
        }
        
        return AllEX;
    }
    
    /**
     * MT, OT, MD and OD labels create columns of codes 1-4. Any other label creates a column of
     * code 0 (NONE), so every header field has a column.
     */
    private void ProcessHeader(String Head, ArrayList<ColumnRS> Table){
        // Split drops trailing empty labels, so they create no column.
        String[] HeadArr = Head.split("\t");
        int LengthHead = HeadArr.length;
        for(int i=0; i < LengthHead; i++){
            switch (HeadArr[i]) {
                case "MT":
                    Table.add(new ColumnRS((byte)1));
                    break;
                case "OT":
                    Table.add(new ColumnRS((byte)2));
                    break;
                case "MD":
                    Table.add(new ColumnRS((byte)3));
                    break;
                case "OD":
                    Table.add(new ColumnRS((byte)4));
                    break;
                default:
                    Table.add(new ColumnRS((byte)0));
                    break;
            }    
        }
    }
    
    /**
     * Turns a type code back into its label for the Col Type row, and any code outside 1-8 shows
     * as NONE.
     */
    private String decodingColType(byte COLType){
        String result = "";
        switch (COLType){
            case 1: result = "MT";
            break;
            case 2: result = "OT";
            break;
            case 3: result = "MD";
            break;
            case 4: result = "OD";
            break;
            case 5: result = "MR";
            break;
            case 6: result = "OR";
            break;
            case 7: result = "MC";
            break;
            case 8: result = "OC";
            break;
            default: result = "NONE";
        }
        return result;
    }
    
    /**
     * Similarity is the longest common subsequence length divided by the longer string's length
     * after trimming, so the result lies between 0 and 1. For example, "Paris" and "Pari" share 4
     * characters, giving 4/5 = 0.8, which is above the 0.7 threshold. Characters compare exactly,
     * so a case difference counts as a mismatch, and an empty side gives 0.
     */
    private double CountLCSChar(String DT1, String DT2){
        double Count = 0;
        DT1 = DT1.trim(); DT2 = DT2.trim();
        int i,j,M,N;
        M = DT1.length(); N = DT2.length();
        if((M==0)||(N==0)){
            return 0;
        }
        // opt[i][j] holds the LCS length of the suffixes starting at i and j, and the extra row
        // and column stay 0 for empty suffixes.
        int[][] opt = new int[M+1][N+1];
        for (i=M-1; i>=0; i--) {
            for (j=N-1; j>=0; j--) {
                if (DT1.charAt(i) == DT2.charAt(j))
                    opt[i][j] = opt[i+1][j+1] + 1;
                else 
                    opt[i][j] = Math.max(opt[i+1][j], opt[i][j+1]);
            }
        }
        
        // Walks forward from the start, taking equal characters and otherwise stepping toward the
        // larger suffix value, so Count ends at opt[0][0].
        i=0; j=0;
        while (((i<M)&&(j<N))) {
            if (DT1.charAt(i) == DT2.charAt(j)){
                Count += 1;
                i++; j++;
            }else if (opt[i+1][j] >= opt[i][j+1]){
                i++;
            }else {
                j++;
            }
        }
        
        Count = Count/Math.max(M,N);
        return Count;
    }
    
    /**
     * Checks the candidate from the EX side: its cells are matched against each GA column from
     * StartGA on, with each EX cell taking the first unused GA cell above the threshold. Returns
     * false as soon as one such column scores more than currentTotalCorrect. Process passes the
     * next GA index, so only GA columns not yet paired are tried.
     */
    private boolean reverseCheck(ColumnRS EX, int StartGA, int currentTotalCorrect, ArrayList<ColumnRS> GA){
        int Correct;
        ColumnRS aGA;
        ArrayList<String> GAMember; ArrayList<String> EXMember;
        EXMember = EX.GetCOLMember();
        for(int iGA=StartGA;iGA<GA.size();iGA++){
            aGA = GA.get(iGA);
            // Cloned so that marking used cells leaves the stored GA cells intact.
            GAMember = (ArrayList<String>)aGA.GetCOLMember().clone();
            Correct = 0;
            for (int iEXM=0;iEXM<EXMember.size();iEXM++){
                for (int iGAM=0;iGAM<GAMember.size();iGAM++){
                    if(!(GAMember.get(iGAM).equals(":: done ::"))){
                        if (this.CountLCSChar(EXMember.get(iEXM).trim(), GAMember.get(iGAM).trim())>this.ThrCharSim){
                            Correct++;
                            GAMember.set(iGAM, ":: done ::");
                            break;
                        }
                    }
                }
            }
            if(Correct>currentTotalCorrect){
                return false;
            }
        }
        return true;
    }
}
