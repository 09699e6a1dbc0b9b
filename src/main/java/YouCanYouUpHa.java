/*
 * A Swing applet that fetches daily stock prices over HTTP, keeps each day's low and high, and
 * turns them into a plotting script. The form fields hold the stock code, the date range and an
 * optional extra low/high day. Pressing the button runs GetDataListener, which builds a query URL,
 * downloads CSV text through sendGet, and parses the rows into parallel low and high lists. From
 * those lists it builds weighted 3- and 5-point series, stacks them so they line up by index, and
 * writes them as matrix rows into the script field. main and run host the applet in a JFrame,
 * calling init and start themselves.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class  YouCanYouUpHa
    extends JApplet
{
 /**
  * Each label sits directly above its text field because init adds them in pairs, in this order,
  * to a vertical box.
  */
 private JLabel codeLabel = new JLabel("Enter the stock code, e.g. 600268");
 private JTextField codeTextField = new JTextField("600268",20);
 private JLabel startLabel = new JLabel("Enter the start date YYYYMMDD, e.g. 20150103");
 private JTextField startTextField = new JTextField("20150103",90);
 private JLabel endLabel = new JLabel("Enter the end date YYYYMMDD, e.g. 20150203");
 private JTextField endTextField = new JTextField("20150203",90);
 private JLabel consoleLabel = new JLabel("Console");
 private JLabel lowLabel = new JLabel("Adding data from the last trading day if it wasn't got, low: e.g. 19.19");
 /**
  * These two defaults double as "not entered" markers, which the listener checks by exact string
  * comparison.
  */
 private JTextField lowTextField = new JTextField("100000.19",90);
 private JLabel highLabel = new JLabel("Adding data from the last trading day if it wasn't got, high: e.g. 19.29");
 private JTextField highTextField = new JTextField("100000.99",90);
 private JLabel matlabLabel = new JLabel("Matlab code for graphics");
 private JTextField matlabTextField = new JTextField("Code should be here",90);
 /**
  * Status line that shows the newest fetched date or why no script was built.
  */
 private JTextField Output = new JTextField("Nothing to show",90);


    private JButton getDataButton = new JButton("Get data and save it");

    private JPanel textPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private String prices = null;


    /**
     * Returns the whole response body with a "\n" after every line, so the caller's row loop also
     * finds the last line. Response headers are printed to standard output. On any exception it
     * prints the error and returns what was read so far, which is "" if the failure came before
     * reading. The reader is closed in finally on every path.
     */
    public static String sendGet(String urlNameString) {
        String result = "";
        BufferedReader in = null;
        try {
            URL realUrl = new URL(urlNameString);
            URLConnection connection = realUrl.openConnection();
            // set user parameters
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "close");
            connection.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // conn
            connection.connect();
            // visit all the response header keys
            Map<String, List<String>> map = connection.getHeaderFields();
            for (String key : map.keySet()) {
                System.out.println(key + "--->" + map.get(key));
            }
            // initiate BufferedReader to read from URL
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            // readLine strips line endings, so the newline is added back here to keep the rows
            // separable later.
            while ((line = in.readLine()) != null) {
                result += line;
                result += "\n";

            }
        } catch (Exception e) {
            System.out.println("Error"+e);
            e.printStackTrace();
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }
    /**
     * event listener
     */
  class GetDataListener
        implements ActionListener
  {
    /**
     * Reads the form, fetches and parses the CSV, and either fills the script field or sets a
     * message in Output and stops.
     */
    public void actionPerformed (ActionEvent e)
    {
        String code = codeTextField.getText();
        String start = startTextField.getText();
        String end = endTextField.getText();
        // Dates are cut at fixed positions and must be at least eight characters in YYYYMMDD form.
        // For example, 20150103 gives year 2015, month 01 and day 03.
        String SYear= start.substring(0,4);
        String SMonth = start.substring(4,6);
        String SDay = start.substring(6,8);
        String EYear = end.substring(0,4);
        String EMonth= end.substring(4,6);
        String EDay = end.substring(6,8);
        // The query takes the month as zero-based, so month 01 becomes 0 and month 12 becomes 11.
        // Day and year pass through as typed.
        int StartMonthCode = Integer.parseInt(SMonth)-1;
        int EndMonthCode = Integer.parseInt(EMonth)-1;
        String s = "";
         // Only a code whose first character is 6 gets the ".ss" suffix. Every other code gets
         // ".sz", so 600268 is sent as "600268.ss".
         if (code.indexOf("6") == 0  ) {
            s = sendGet(  "http://ichart.yahoo.com/table.csv?s="+code+".ss&a="+StartMonthCode+"&b="+SDay+"&c="+SYear+"&d="+EndMonthCode+"&e="+EDay+"&f="+EYear+"&g=d"  ); }
        else {
            s = sendGet(  "http://ichart.yahoo.com/table.csv?s="+code+".sz&a="+StartMonthCode+"&b="+SDay+"&c="+SYear+"&d="+EndMonthCode+"&e="+EDay+"&f="+EYear+"&g=d"  );
        }
        // The response counts as usable only if this header text appears somewhere in it.
        // Otherwise no parsing happens and only Output changes.
        int headerIndex = s.indexOf( "Date,Open,High,Low," );
        if ( headerIndex > -1 ) {
            List<Double> lowQ = new ArrayList<Double>();
            List<Double> highQ = new ArrayList<Double>();

            String low0 = lowTextField.getText();
            String high0 = highTextField.getText();
            // These defaults mean "not entered"; a typed day needs both its low and high, which go
            // in at index 0, ahead of the first fetched row, and must parse as numbers.
            if (!low0.equals("100000.19") && !high0.equals("100000.99")) {
                lowQ.add(Double.valueOf(low0));
                highQ.add(Double.valueOf(high0));
            }

            // Skips everything up to and including the first newline, which is the header line.
            int nextPosition = s.indexOf("\n");
            String dataRows = s.substring(nextPosition+1);
            System.out.println(dataRows);

            int changeRow = dataRows.indexOf("\n");

            int trading=0;
            // Each pass takes the text before the next newline as one row and keeps the rest for
            // the next pass. The loop ends when no newline remains.
            while ( changeRow > -1 ) {
                String row = dataRows.substring(0,changeRow);
                dataRows = dataRows.substring(changeRow+1);
                System.out.println(row);
                // construct data line by line
                int comma = row.indexOf(",");
                String date1 = row.substring(0,comma);
                // Only the first data row sets the status text, so Output names the date of the
                // first row in response order.
                if (trading==0) {
                    Output.setText("Data updated to the trading day "+date1);
                    trading=1;
                }
                // Fields are peeled off by successive commas in the header's order: date, open,
                // high, low, close, volume. Only high and low are kept.
                row = row.substring(comma+1);
                comma = row.indexOf(",");
                String Open = row.substring(0,comma);
                row = row.substring(comma+1);
                comma = row.indexOf(",");
                String high = row.substring(0,comma);
                row = row.substring(comma+1);
                comma = row.indexOf(",");
                String low = row.substring(0,comma);
                row = row.substring(comma+1);
                comma = row.indexOf(",");
                String Close = row.substring(0,comma);
                row = row.substring(comma+1);
                comma = row.indexOf(",");
                String Volume= row.substring(0,comma);
                row = row.substring(comma+1);
                // lowQ and highQ stay the same length, with any typed day at index 0 followed by
                // the fetched rows in response order.
                lowQ.add(Double.valueOf(low));
                highQ.add(Double.valueOf(high));
                changeRow = dataRows.indexOf("\n");
            }
            // The 5-day means below need at least five values.
            if (lowQ.size() < 5) {
                Output.setText("Fewer than 5 trading days, Try a longer range!");
                return;
            }
            Stack <Double > Lstack = new Stack < Double > ();
            Stack <Double > Lstack3 = new Stack < Double > ();
            Stack <Double > Lstack5 = new Stack < Double > ();
            Stack <Double > Hstack = new Stack < Double > ();
            Stack <Double > Hstack3 = new Stack < Double > ();
            Stack <Double > Hstack5 = new Stack < Double > ();
            // For n values, Lstack gets n entries, the 3-point stacks n-2 and the 5-point stacks
            // n-4.
            for ( int i = 0; i < lowQ.size() ; i++ ) {
                double low = lowQ.get(i).doubleValue();
                Lstack.push(low);
                double high = highQ.get(i).doubleValue();
                Hstack.push(high);
                if (i+2<lowQ.size()) {
                    // Weights 3, 2, 1 favour index i over the next two. For example, lows 10, 11,
                    // 12 give (30+22+12)/6 = 10.67.
                    double Lsum3=low*3+lowQ.get(i+1).doubleValue()*2+lowQ.get(i+2).doubleValue();
                    Lstack3.push ( Lsum3/6 );
                    double Hsum3=high*3+highQ.get(i+1).doubleValue()*2+highQ.get(i+2).doubleValue();
                    Hstack3.push ( Hsum3/6 );
                }
                if (i+4<lowQ.size()) {
                    // Weights 5 down to 1 over five consecutive entries. For example, lows 10, 11,
                    // 12, 13, 14 give (50+44+36+26+14)/15 = 11.33.
                    double Lsum5=low*5+lowQ.get(i+1).doubleValue()*4+lowQ.get(i+2).doubleValue()*3
                            +lowQ.get(i+3).doubleValue()*2+lowQ.get(i+4).doubleValue();
                    Lstack5.push ( Lsum5/15 );
                    double Hsum5=high*5+highQ.get(i+1).doubleValue()*4+highQ.get(i+2).doubleValue()*3
                            +highQ.get(i+3).doubleValue()*2+highQ.get(i+4).doubleValue();
                    Hstack5.push ( Hsum5/15 );
                }
            }
            // These legend values are plain unweighted means of the first three and first five
            // entries, that is indexes 0 to 2 and 0 to 4.
            double Lavg3 = (lowQ.get(2).doubleValue()+lowQ.get(1).doubleValue()+lowQ.get(0).doubleValue())/3;
            BigDecimal bgl3 = new BigDecimal(Lavg3);
            // The value is rounded half-up to two places and then printed as a double, so 10.666…
            // becomes "10.67" and 12.0 stays "12.0".
            String L3= bgl3.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
            double Havg3 = (highQ.get(2).doubleValue()+highQ.get(1).doubleValue()+highQ.get(0).doubleValue())/3;
            BigDecimal  bgh3 = new BigDecimal(Havg3);
            String  H3= bgh3.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
            double Lavg5 = (lowQ.get(4).doubleValue()+lowQ.get(3).doubleValue()+lowQ.get(2).doubleValue()+lowQ.get(1).doubleValue()+lowQ.get(0).doubleValue())/5;
            BigDecimal  bgl5 = new BigDecimal(Lavg5);
            String L5= bgl5.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
            double Havg5 = (highQ.get(4).doubleValue()+highQ.get(3).doubleValue()+highQ.get(2).doubleValue()+highQ.get(1).doubleValue()+highQ.get(0).doubleValue())/5;
            BigDecimal  bgh5 = new BigDecimal(Havg5);
            String  H5= bgh5.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
            // The script starts a matrix literal, and each loop pass below appends one row of it.
            String matCode="A=[";
            // drop the extra top entries so every stack lines up with the 5-day series
            Hstack.pop();
            Lstack.pop();
            Hstack.pop();
            Lstack.pop();
            Hstack.pop();
            Lstack.pop();
            Hstack.pop();
            Lstack.pop();
            Lstack3.pop();
            Hstack3.pop();
            Lstack3.pop();
            Hstack3.pop();
            // After the pops every stack holds n-4 entries, and each top is index n-5. Each pass
            // therefore pops the same index from all six stacks, going from n-5 down to 0. With
            // n=5 there is exactly one row.
            while ( !Lstack5.isEmpty() ) {
                double low5=Lstack5.pop ().doubleValue();
                BigDecimal bg = new BigDecimal(low5);
                matCode=matCode+bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
                matCode=matCode+",";
                double high5=Hstack5.pop ().doubleValue();
                BigDecimal bg2 = new BigDecimal(high5);
                matCode=matCode+bg2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
                matCode=matCode+",";
                double low3=Lstack3.pop ().doubleValue();
                BigDecimal bg3 = new BigDecimal(low3);
                matCode=matCode+bg3.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
                matCode=matCode+",";
                double  high3=Hstack3.pop ().doubleValue();
                BigDecimal bg4 = new BigDecimal(high3);
                matCode=matCode+bg4.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
                matCode=matCode+",";
                double  low=Lstack.pop ().doubleValue();
                BigDecimal bg5 = new BigDecimal(low);
                matCode=matCode+bg5.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
                matCode=matCode+",";
                double high=Hstack.pop ().doubleValue();
                BigDecimal bg6 = new BigDecimal(high);
                matCode=matCode+bg6.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
                // Columns are low5, high5, low3, high3, low, high, matching the legend order. The
                // last row closes the matrix and adds the plot command. Earlier rows end with ";"
                // as a row separator.
                if (Lstack5.isEmpty ()) {
                    matCode=matCode+"];plot(A, 'LineWidth',1.5); legend('Low5="+L5+"','High5="+H5+"','Low3="+L3+"','High3="+H3+"','Low','High'); grid on";
                }
                else {
                    matCode=matCode+";";
                }
            }
            // Replaces the whole field. A run that stops early leaves the previous script in
            // place.
            matlabTextField.setText(matCode);

        }
           else {
            // Reached whenever the response lacks the CSV header, including when sendGet returned
            // an empty string.
            Output.setText("Yahoo is down, Try again!");
       }
    }


  }

    /**
     * Builds the form. Panel layouts and borders are set before children are added, and the
     * listener is attached before the button is shown.
     */
    public void init () {
        Container mainPanel = getContentPane(); // white board
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS)); // "Y"
        textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        // Keeps the button row at least 700 by 70 pixels within the vertical box.
        buttonPanel.setMinimumSize(new Dimension(700, 70));
        textPanel.setBorder(new  TitledBorder( new EtchedBorder(), "Parameters" ));
        buttonPanel.setBorder(new TitledBorder( new EtchedBorder(), "Convert Diagrams" ));
        // add button and event listener to button
        getDataButton.addActionListener(new GetDataListener());
        // panel for text boxes
        textPanel.add(codeLabel);
        textPanel.add(codeTextField);
        textPanel.add(startLabel);
        textPanel.add(startTextField);
        textPanel.add(endLabel);
        textPanel.add(endTextField);
        textPanel.add(consoleLabel);
        textPanel.add(Output);
        textPanel.add(lowLabel);
        textPanel.add(lowTextField);
        textPanel.add(highLabel);
        textPanel.add(highTextField);
        textPanel.add(matlabLabel);
        textPanel.add(matlabTextField);

        // panel for buttons
        buttonPanel.add(getDataButton);
        // combine all together into the main panel
        mainPanel.add(textPanel);
        mainPanel.add(buttonPanel);

    }

    public static void main (String args[]) {
        // 800 by 440 pixels is the window size used when the code runs as a desktop program.
        run(new YouCanYouUpHa(), 800,440);
    }

    /**
     * Closing the frame exits the JVM.
     */
    public static void run (JApplet mainApplet, int width, int height) {
        JFrame mainFrame = new JFrame(); // the main window
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainFrame.getContentPane().add(mainApplet);
        mainFrame.setTitle("Sotck Price System by sample-user");// title
        mainFrame.setSize(width, height); // size
        // No applet host is present, so init and start are called here to build the form before
        // the frame becomes visible.
        mainApplet.init();
        mainApplet.start();
        mainFrame.setVisible(true);
    }
}
