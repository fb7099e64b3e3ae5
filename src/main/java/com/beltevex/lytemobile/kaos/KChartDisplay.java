/*
 * Draws a pie chart of one table's records and a scrollable legend for it on a canvas. render
 * reads the table and a "name-sum" column pair from paramMap, and each paint rebuilds chartData
 * through makeChart. paintPieChart then fills the slices and sets totalCount, legendData and
 * legendColour, which paintLegend reads, so on page 2 the pie is painted first and the legend is
 * painted over it. Keys, arrow taps and swipes move between page 1 (pie) and page 2 (legend), or
 * scroll the legend by moving startIndex. Back and LEFT hand control to the previous widget
 * through the notifier.
 */
package com.beltevex.lytemobile.kaos;

import com.beltevex.lyteRAD.mobile.lytestore.Element;
import com.beltevex.lyteRAD.mobile.lytestore.MetaData;
import com.beltevex.lyteRAD.mobile.lytestore.Record;
import com.beltevex.lyteRAD.mobile.lytestore.RecordsIterator;
import com.beltevex.lyteRAD.mobile.lytestore.Table;
import com.beltevex.lytemobile.Notifier;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class KChartDisplay extends AbstractWidget  implements CommandListener{

    


    
    /**
     * Maps each label to a Float holding its summed value, or its record count when there is no
     * sum column; rebuilt on every paint.
     */
    Hashtable chartData;
    Displayable prevWidget;       



    String tableName;

    int textColour=0x000000;


     /**
      * 1 shows the pie, 2 shows the legend; other values paint no chart.
      */
     int page=1;


    /**
     * Parallel to legendData: both are filled by walking the keys of the same unchanged chartData,
     * so index j names the same label in each.
     */
    int legendColour[];
    float totalCount;

    Vector legendData;


    /**
     * First legend entry drawn on page 2.
     */
    int startIndex=0;
    /**
     * First legend entry not drawn, set by paintLegend; MAX_VALUE until the legend has been
     * painted, which blocks scrolling down.
     */
    int endIndex=Integer.MAX_VALUE;

    /**
     * Set by render from "name-sum": the column grouped by and the column summed ("Null" means
     * count records).
     */
    String nameCol;
    String sumColName;

    

    public KChartDisplay(String argTitle,Display dis,Notifier notifier) {
        //Call the super class constructor to create the main
        //canvas
        super(argTitle, dis);
        // Stored on the class, not the instance, so the last KChartDisplay built sets it for every
        // widget that reads AbstractWidget.notifier.
        AbstractWidget.notifier=notifier;


        super.imageBackground=true;
    }


    public int getPage(){
       return  page;
    }

    public void setPage(int page){
         this.page=page;
    }


    /**
     * Drawn only when there is a previous widget to go back to; leftNav keeps the image bounds as
     * a hit box.
     */
    private void drawLeftArrow(Graphics g)
    {
             if(previousWidget !=null)
        {
             // x and y are the shared drawing cursor, so they are saved and restored to leave the
             // legend layout untouched.
             int origx=x;
             int origy=y;
             x=0;
             y=g.getClipHeight()/2;
             g.drawImage(KList.leftindic, x, y, 0);
              if(leftNav==null)
                   leftNav =new int[4];

             leftNav[0]=x;
             leftNav[1]=y;
             leftNav[2]=x+KList.leftindic.getWidth();
             leftNav[3]=y+KList.leftindic.getHeight();

            y=origy;
            x=origx;
        }


    }

     /**
      * Bottom-right arrow; its box in downNav is shifted right by iconPad and is what
      * pointerPressed and pointerReleased test.
      */
     private void drawDownArrow(Graphics g)
     {
         int origx=x;
         int origy=y;
         x=maxX- marginX-KList.downarrow.getWidth();
         y=g.getClipHeight()-marginY-KList.downarrow.getHeight();

         // paint clears this flag first, so the box responds only while the arrow is on screen.
         downNavEnabled=true;
         downNav[0]=x+iconPad;
         downNav[1]=y;
         downNav[2]=x+iconPad+KList.downarrow.getWidth();
         downNav[3]=y+KList.downarrow.getHeight();

         printString("", g, KList.downarrow, Theme.foreground);

         y=origy;
         x=origx;
     }

     /**
      * Top-right arrow at y 0; paintLegend starts its rows below this arrow's height.
      */
     private void drawUpArrow(Graphics g)
     {

        int origx=x;
        int origy=y;

        x=maxX- marginX-KList.uparrow.getWidth();
        y=0;


        upNavEnabled=true;
        upNav[0]=x+iconPad;
        upNav[1]=y;
        upNav[2]=x+iconPad+KList.uparrow.getWidth();
        upNav[3]=y+KList.uparrow.getHeight();

        printString("", g, KList.uparrow, Theme.foreground);

         x=origx;
         y=origy;

     }



    /**
     * From page 1 it opens the legend at its first entry; on page 2 it scrolls one entry only
     * while entries remain below the shown ones.
     */
    private void doDown() {

        if(page==1)
        {
             page=2;
             startIndex=0;
             endIndex=Integer.MAX_VALUE;
        }

        // Reached right after switching from page 1, but endIndex is MAX_VALUE then, so no scroll
        // happens on the same press.
        if(page==2)
        {
            if(endIndex<legendData.size())
                startIndex++;
        }

        repaint();
    }

    /**
     * On page 2 it scrolls back one entry, or returns to the pie once the legend is at its top.
     */
    private void doUp() {


      if(page==2)

          if(startIndex==0)
              page=1;
          else
             startIndex--;

       repaint();
    }




    
    protected void keyPressed(int iKeyCode)
    {
        // Cleared by the Back command, so keys are ignored once the screen has been left.
        if(!takeAction)
            return;

        super.keyPressed(iKeyCode);



        int iGameCondition;
        iGameCondition = getGameAction(iKeyCode);



        //Process event for the key code pressed
        switch (iGameCondition)
        {
              case UP:  doUp();
                        break;
                  
              case DOWN:doDown();
                        break;

              // Code 1 with the previous widget is the same request the Back command and a
              // horizontal swipe send.
              case LEFT:  
                         if(getPreviousWidget()!=null)
                     notifier.notify((byte) 1, getPreviousWidget());
                        break;
             
        }
    }






/**
 * Also resets totalCount, legendData and legendColour, which paintLegend depends on.
 */
private void paintPieChart(Graphics g)
{

     // Sized to the number of labels; a label can never index past it, because colours are
     // assigned once per key.
     legendColour=new int[chartData.size()];

      g.setColor(0xffffff);
      g.fillRect(0,0,this.getWidth(),getHeight());

      totalCount=0f;

      int startAngle =0;
      int arcAngle =360;

      int totalAngle=0;

      int h,w;
      int chartDiameter;
       

      Enumeration dataKeys=chartData.keys();

    


      // Keeps labels in key order so the legend matches the slice colours.
      legendData=new Vector();
     while(dataKeys.hasMoreElements())
      {
        String data=(String)dataKeys.nextElement();
        if(chartData.get(data) instanceof Integer)
             totalCount+=((Integer)chartData.get(data)).intValue();

         if(chartData.get(data) instanceof Float)
         {
              totalCount=totalCount+((Float)chartData.get(data)).floatValue();

         }

        legendData.addElement(data);
      }



     // Restarts the enumeration for the drawing pass; the first pass used it up.
     dataKeys=chartData.keys();



     h=this.getHeight();
     w=this.getWidth();
     int xdelta=0;
      int ydelta=0;
     // The diameter is the shorter side and the delta centres the circle. At 240x320: chartDiameter
     // 240, ydelta 40.
     if(w<h)
     {
           chartDiameter=w;
           ydelta=(h-w)/2;

     }
     else
     {
            chartDiameter=h;
            xdelta=(w-h)/2;
     }

     int i=0;

      int incColour=0x101010;

     // Nine base colours, plus 0x101010 per full cycle: label 9 gets 0xACCDFF + 0x101010.
     int []colorArray=
     {
               0xACCDFF,
               0x74ACFF,
               0x5398FF,
               0xFFD8B1,
               0xD8B1FF,
               0xFFC082,
                0xFF9F42,
               0xDEFF9F,
                0xCBFF64
     };
     
     while(dataKeys.hasMoreElements())
     {

         // Past the palette size, shift the colour by incColour per full cycle
         g.setColor(colorArray[i%colorArray.length]+(i/colorArray.length)*incColour);
         legendColour[i]=colorArray[i%colorArray.length]+(i/colorArray.length)*incColour;

          i++;
          float count=0;
          Object keyValue=chartData.get(dataKeys.nextElement());
          if(keyValue instanceof Integer)
             count=((Integer)keyValue).intValue();
          if(keyValue instanceof Float)
              count=((Float)keyValue).floatValue();

          // Truncation loses fractions. Values 1, 2 and 4 give a total of 7 and angles 51, 102 and
          // 205, which add up to 358.
          arcAngle = (int)(360f / totalCount * count);

          // The last slice takes the leftover degrees (2 in the example above), so the slices
          // always close the full 360.
          if(! dataKeys.hasMoreElements())
          arcAngle+=(360-(arcAngle+totalAngle));
            g.fillArc(marginX+xdelta, marginY+ydelta,chartDiameter-2*marginX,chartDiameter-2*marginY, startAngle, arcAngle);
            totalAngle+=arcAngle;
            startAngle += arcAngle;


      }

    

     // The down arrow is always offered on the pie, because doDown opens the legend from there.
     drawDownArrow(g);
     drawLeftArrow(g);


}


/**
 * Rows start below the up arrow; each takes two text lines and a double separator line.
 */
private void paintLegend(Graphics g)
{

    

    g.setColor(0xffffff);
    g.fillRect(0,0,this.getWidth(),getHeight());


    int fontHeight=g.getFont().getHeight();
    x =  ( 2 * g.getFont().charWidth(' '));
    y = KList.uparrow.getHeight();

    int j=startIndex;

    int STDFILLER=14;
    int halfil=STDFILLER/2;

            g.setColor(200,200,200);
    g.drawLine(marginX,y+halfil,maxX-marginX,y+halfil);
    g.setColor(245,245,245);
    g.drawLine(marginX,y+ halfil+1,maxX-marginX,y+halfil+1);


    // Moves y to the start of the first row, half a filler gap below the top separator.
    y+=STDFILLER-halfil;

    if(legendData.size()<1)
    {

        g.setColor(0x000000);
        g.drawString("No Data ", x, y, Graphics.TOP | Graphics.LEFT);

       drawLeftArrow(g);
        return;

    }

    // Stops when labels run out or the next row (three font heights) would pass the bottom edge;
    // the last j becomes endIndex.
    for ( ; j < legendData.size() && y + ( 3 * fontHeight ) <= this.getHeight(); j++){

        String datum =(String) legendData.elementAt(j);
        float val=0;
        if(chartData.get(datum) instanceof Integer)
             val=((Integer)chartData.get(datum)).intValue();
        if(chartData.get(datum) instanceof Float)
             val=((Float)chartData.get(datum)).floatValue();

        float perCent=(val*100)/totalCount;
        String temp=Float.toString(perCent < 0.01f ? 0f : perCent);
        // Appending "00" guarantees two digits after the point, so the value is truncated to two
        // decimals. 12.5 gives "12.500", then "50", then 12.50. 33.333332 gives 33.33. A share
        // under 0.01, which may print with an exponent (5.0E-4), is read as 0.0.
        temp=temp.concat("00");
        temp=temp.substring(temp.indexOf(".")+1,temp.indexOf(".")+3);
        perCent=(float)Math.floor(perCent)+(float)Integer.valueOf(temp).intValue()/100;;


        // Index j matches the slice colour because legendColour was filled in legendData order.
        g.setColor(legendColour[j]);
        

        x =  ( 2 * g.getFont().charWidth(' '));
        g.fillRect(x, y, 2*g.getFont().charWidth(' '), fontHeight);
        x =  ( 4 * g.getFont().charWidth(' '));


        g.setColor(textColour);
        g.drawString(" "+datum, x, y, Graphics.TOP | Graphics.LEFT);
        // The value line sits two font heights below the label, for example "3.0 of 7.0 (42.85%)".
        y += ( 2 * fontHeight );
        g.drawString(val+" of "+totalCount+ " ("+perCent+"%) ", x, y, Graphics.TOP | Graphics.LEFT);

       g.setColor(200,200,200);
       g.drawLine(marginX,y+STDFILLER+halfil,maxX-marginX,y+STDFILLER+halfil);
       g.setColor(245,245,245);
       g.drawLine(marginX,y+STDFILLER+ halfil+1,maxX-marginX,y+STDFILLER+halfil+1);

       y+=STDFILLER-halfil;

       y += ( 2 * fontHeight );

    }
    //Set the clip region index counter again so that the right region is rendered
    endIndex = j;

    drawUpArrow(g);

    // endIndex equals the list size when every remaining row fitted; only otherwise is there more
    // to scroll down to.
    if(endIndex!=legendData.size())
        drawDownArrow(g);

    drawLeftArrow(g);

 }
   
     


/**
 * Both arrow flags are cleared, then each painted arrow sets its own again, so only visible arrows
 * take taps.
 */
public void paint(Graphics g) {


    upNavEnabled =false;
    downNavEnabled =false;

     // The table is read again on every paint, so the chart tracks current data.
     makeChart();


     Font textFont;
    textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
            Font.SIZE_MEDIUM);
    g.setFont(textFont);





    if(page==1)
    {

         paintPieChart(g);
     }

    // Page 2 needs paintPieChart first, because that sets the totals and colours; the legend's
    // white fill then hides the pie.
    if(page==2)
    {
        paintPieChart(g);
        paintLegend(g);
     }

     // Re-adding the same Command to a Displayable has no effect, so repeated paints do not
     // duplicate it.
     this.addCommand(backCmd);
     this.setCommandListener(this);

}


/**
 * The command is matched by its label text, so a relabelled back command would not be recognised.
 */
public void commandAction(Command c, Displayable arg1) {
       if(c.getLabel().equals("Back"))
       {
           takeAction =false;
           if(getPreviousWidget()!=null)
             notifier.notify((byte) 1, getPreviousWidget());
           
       }

    }

  /**
   * Groups every record by the name column's value and sums the sum column, or counts 1 per record
   * when sumColName is "Null" in any case.
   */
  private void makeChart()
     {
          chartData=new Hashtable();
          
          Table table=Table.getHandle(tableName);
          Element column = table.metaData.getElement(nameCol);
          Element sumCol=null;
         
          if(!sumColName.equalsIgnoreCase("Null"))
          {
              sumCol = table.metaData.getElement(sumColName);
          }

        RecordsIterator itr = table.getIterator();
        while (itr.hasNext()) {
            Record rec = itr.getNext();
            String value = null;

            // DATE values are read as Date. Other values are upper-cased, so keys differing only
            // in case share a slice.
            if(column.getType()!=MetaData.DATE)
                    value = rec.getAsString(column.getName()).toUpperCase();
             else
            {
                value=table.getStringFromDate((Date)rec.get(column.getName()));

            }
             
              float floatVal=0;

              // INTEGER and AUTOINC are read as Integer and FLOAT as Float; MAX_VALUE in either is
              // taken as 0.
              if(sumCol!=null)
              {
                    if(sumCol.getType()==MetaData.INTEGER || sumCol.getType()==MetaData.AUTOINC)
                    {
                       int temp=(Integer)rec.get(sumCol.getName());
                       if(temp==Integer.MAX_VALUE)
                           floatVal=0f;
                       else
                             floatVal=temp;
                    }
               
                    if(sumCol.getType()==MetaData.FLOAT )
                    {
                         floatVal=(Float)rec.get(sumCol.getName());
                         if(floatVal==Float.MAX_VALUE)
                             floatVal=0f;
                    }
              }
              else
                  floatVal=1f;

              // Zero and negative amounts are skipped, so such labels get no slice and no legend
              // row.
              if(floatVal>0)
              {
                   // Two records labelled "north" and "North" both land under "NORTH" and their
                   // amounts are added.
                   if(!chartData.containsKey(value))
                   {
                       chartData.put(value, new Float(floatVal));
                   }
                   else
                   {
                        float sum=((Float)chartData.get(value)).floatValue();
                        sum=sum+floatVal;
                        chartData.put(value, new Float(sum));
                   }
              }

          
          }
     }

    /**
     * The text before "-" names the grouping column and the text after it the sum column:
     * "CITY-AMOUNT" gives nameCol "CITY" and sumColName "AMOUNT".
     */
    public void render()
    {
         tableName=(String)paramMap.get("TABLENAME");
         nameCol=(String)paramMap.get("COLUMNNAME");
         sumColName=nameCol.substring(nameCol.indexOf("-")+1, nameCol.length());
         nameCol=nameCol.substring(0,nameCol.indexOf("-"));

         // The first view is the legend, starting at whichever startIndex is already set.
         page=2;
         repaint();
                 
    }


 /**
  * A press counts as an arrow tap (validScroll) only when it lands strictly inside a box whose
  * arrow is currently shown.
  */
 protected void pointerPressed(int pX, int pY)
    {
        pressX=pX;
        pressY=pY;
        validScroll=false;

        if(downNavEnabled)
        {
          if(pX > downNav[0] && pY > downNav[1])
           if(pX < downNav[2] && pY < downNav[3])
           {
              validScroll=true;
               return;
           }
        }

        if(upNavEnabled)
        {
          if(pX > upNav[0] && pY > upNav[1])
           if(pX < upNav[2] && pY < upNav[3])
           {
              validScroll=true;
               return;
           }
        }

    }




      /**
       * Swipe checks run first and can move the page; a tap then acts only if the release also
       * falls inside the box that was pressed.
       */
      protected void pointerReleased(int pX, int pY)
    {
        releaseX=pX;
        releaseY=pY;

         if(scrollHorizantal())
         {
             if(getPreviousWidget()!=null)
             notifier.notify((byte) 1, getPreviousWidget());
         }


         // doUp and doDown already call repaint, so the extra repaint here only queues another
         // paint.
         if(scrollVerticalUp())
         {
            doUp();
            repaint();

         }

         if(scrollVerticalDown())
         {
             doDown();
             repaint();
         }

        if(validScroll)
        {
            if(downNavEnabled)
            {
              if(pX > downNav[0] && pY > downNav[1])
               if(pX < downNav[2] && pY < downNav[3])
               {
                   doDown();
                   return;
               }
            }

           if(upNavEnabled)
           {
              if(pX > upNav[0] && pY > upNav[1])
               if(pX < upNav[2] && pY < upNav[3])
               {
                   doUp();
                   return;
               }
            }
        }

        




    }




    
    

}
