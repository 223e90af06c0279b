package com.mathworks.mde.desk;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.matlab.environment.context.Util;
import com.mathworks.matlabserver.connector.api.ConnectorLifecycle;
import com.mathworks.matlabserver.internalservices.workersecurity.UserManager;
import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistryFactory;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlwidgets.array.web.PlotUtils;
import com.mathworks.mlwidgets.graphics.PlotActionHandler;
import com.mathworks.mlwidgets.graphics.PlotInfo;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.product.util.ProductIdentifier;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Log;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This class deals with fetching the app and plot list.
 */
public class ToolsFetcher{

    //Constants representing the channel names
   private static final String APPS_CHANNEL = "/AppsGalleryChannel";
   private static final String PLOTS_CHANNEL = "/PlotsGalleryChannel";

    //list of apps supported by MGG
    private static List<String> appsSupportedByMGGList = new ArrayList<String>();
    private static List<String> licenseNames = null;
    private static MessageService fMessageService;

    /**
     * dispatches the request to the respective publishing method
     * @return com.mathworks.messageservice.Subscriber
     */
    private static Subscriber createSubscriber(){
        return new Subscriber(){
            public void handle(final Message m){
                String data = (String)m.getData();
                // The message payload is cast to String. Any payload other than these two commands
                // is ignored.
                if(data.equals("publishAppList")){
                    publishAppList();
                }else if(data.equals("publishPlotList")){
                    publishPlotList();
                }
            }
        };
    }

    /**
     * Initialises by subscribing to the required channels
     */
    @ConnectorLifecycle(ConnectorLifecycle.Phase.CONNECTOR_STARTED)
    public static void initialize(){
        final Subscriber subscriber = createSubscriber();

        fMessageService = MessageServiceFactory.getMessageService();
        //subscribing to the apps and plots channels
        fMessageService.subscribe(APPS_CHANNEL, subscriber);
        fMessageService.subscribe(PLOTS_CHANNEL,subscriber);

        // unsubscribe to the two channels on the 'shutdown' event.
        GlobalEventManager.addListener("shutdown", new GlobalEventListener(){
            @Override
            public void actionPerformed(String arg0){
                // This uses the same subscriber instance that was subscribed, so the unsubscribe
                // matches it.
                fMessageService.unsubscribe(APPS_CHANNEL, subscriber);
                fMessageService.unsubscribe(PLOTS_CHANNEL, subscriber);
            }
        });

        // add action to ensure that when load user apps tool-set finishes
        // a listener is added to the tool-set to be notified about actions added and removed.
        // Added apps are published under a category called "My Apps"
        ContributedToolsLoader.addDoneListener(new ContributedToolsLoader.DoneListener(){

            public void loadingDone(ContributedTools contributedTools){

                final TSToolSet toolSet = contributedTools.getUserAppsToolSet();
                // listen to actions added / removed
                TSToolSet.Listener L = new TSToolSet.Listener(){

                    @Override
                    public void actionRemoved(TSToolSet toolSet, String s)
                    {
                        EventData eventData = new EventData(s, "actionRemoved");
                        MessageService messageService = MessageServiceFactory
                                .getMessageService();
                        // For removals only the app name is sent. Additions send a full "my_apps"
                        // category holding the single new app.
                        messageService.publish(APPS_CHANNEL, eventData);
                    }

                    @Override
                    public void actionAdded(TSToolSet toolSet, String s)
                    {


                        TSToolSetContents toolSetContents = toolSet
                                .getContents();
                        TSToolSetContents.Tool tool = toolSetContents
                                .getTool(s);

                        ToolData toolData = getAppData(tool);
                        List<ToolData> items = new ArrayList<ToolData>();
                        items.add(toolData);
                        CategoryData categoryData = new CategoryData();
                        categoryData.setTag("my_apps");
                        categoryData.setTitle("My Apps");
                        categoryData.setItems(items);

                        EventData data = new EventData(categoryData, "actionAdded");
                        MessageService msgService = MessageServiceFactory
                                .getMessageService();
                        msgService.publish(APPS_CHANNEL, data);
                    }
                };
                // The listener is attached each time loading finishes, so every completion adds
                // another listener.
                toolSet.addListener(L);


            }
        });

    }
    /**
     * Reads the list of Apps and publishes the list.
     * Expected to be invoked whenever the list of Apps needs
     * to be published. It invokes {@link #getAppList(ToolsFetcher.Handler) getAppList} for fetching the tool list and
     * publishes it to its subscribers on the channel corresponding to apps (APPS_CHANNEL).
     */
    public static void publishAppList(){
        getAppList(new Handler(){
            @Override
            public void handleToolList(List<CategoryData> appCategories){
                MessageService msgService = MessageServiceFactory
                        .getMessageService();
                msgService.publish(APPS_CHANNEL, appCategories);
            }
        });
    }

    /**
     * Reads the list of Plots and publishes the list.
     * Expected to be invoked whenever the list of Plots needs
     * to be published. It invokes {@link #getPlotList(ToolsFetcher.Handler) getPlotList} for fetching the Plots list and
     * publishes it to its subscribers on the channel
     * corresponding to plots (PLOTS_CHANNEL)
     */
    public static void publishPlotList(){

        getPlotList(new Handler(){
            @Override
            public void handleToolList(List<CategoryData> plotCategories){

                MessageService msgService = MessageServiceFactory
                        .getMessageService();
                msgService.publish(PLOTS_CHANNEL, plotCategories);
            }
        });
    }

    /**
     * fetches the list of Apps
     * @param handler receives the list of Apps
     */
    public static void getAppList(final ToolsFetcher.Handler handler){

        ContributedToolsLoader.load(new ContributedToolsLoader.DoneListener(){
            @Override
            public void loadingDone(final ContributedTools contributedTools){
                //Callback for Product Information read complete
                Runnable runnable = new Runnable(){
                    @Override
                    public void run(){
                        List<CategoryData> appsInfo = buildAppsList(contributedTools);
                        handler.handleToolList(appsInfo);
                    }
                };
                // The list is built only after license names are available, because in MATLAB
                // Online filtering depends on them.
                fetchLicensesAndExecute(runnable);
            }
        });
    }

    /**
     * fetches the list of Plots
     * @param handler receives the list of Plots
     */
    public static void getPlotList(final ToolsFetcher.Handler handler){

        ContributedToolsLoader.load(new ContributedToolsLoader.DoneListener(){
            @Override
            public void loadingDone(final ContributedTools contributedTools){

                // Callback for Product Information read complete
                Runnable runnable = new Runnable(){
                    @Override
                    public void run(){
                        List<CategoryData> plotsInfo = buildPlotList();
                        handler.handleToolList(plotsInfo);                     }};
                fetchLicensesAndExecute(runnable);
            }
        });
    }

    /**
     * holds details of an App or a Plot
     */
    public static class ToolData{

        private String tag, text, description, code, smallIcon, largeIcon;

        public ToolData(){

        }

        @Override
        public String toString(){
            return "      id              : " + this.tag + "\n"
                    + "    label           : " + this.text + "\n"
                    + "    description     : " + this.description + "\n"
                    + "    code            : " + this.code + "\n";
        }

        public ToolData(String tag, String label, String description, String code, String smallIcon, String largeIcon){
            this.tag = tag;
            this.text = label;
            this.description = description;
            this.code = code;
            this.smallIcon = smallIcon;
            this.largeIcon = largeIcon;
        }

        public String getTag(){
            return tag;
        }

        public String getText(){
            return text;
        }

        public String getDescription(){
            return this.description;
        }

        public String getCode(){
            return this.code;
        }

        public String getSmallIcon(){
            return this.smallIcon;
        }

        public String getLargeIcon(){
            return this.largeIcon;
        }
    }

    /**
     * Constructs the data to be published to the UI, with the application
     * icons encoded in the Base64 format.
     *
     * @param tool An object of {@link TSToolSetContents.Tool} from where all the information
     *             regarding each app has to obtained
     * @return An object of ToolData
     */
    public static ToolData getAppData(TSToolSetContents.Tool tool){
        ToolData data = new ToolData();
        data.tag = tool.getName();
        data.text = tool.getLabel();
        data.description = tool.getDescription();
        data.code = tool.getCode();

        Icon icon = tool.getIcon();
        //retrieving the smallest and largest icons
        if(icon instanceof IconSet){
            //smallest icon
            data.smallIcon = getBase64Encoding(((IconSet)icon).getSmallestIcon());
            //largest icon
            data.largeIcon = getBase64Encoding(((IconSet)icon).getLargestIcon());
        }else{
            //No Icons
            Log.log("Expecting the app to have been provided with two icons.");
        }

        return data;
    }

    /**
     * holds details of a Category
     */
    public static class CategoryData{

        public String tag, title;
        public List<ToolData> items;

        public CategoryData(){}

        @Override
        public String toString(){
            StringBuilder str = new StringBuilder();
            str.append("id    : " + tag + "\n" + "label : " + title + "[" + "\n");
            for(ToolData item : items){
                str.append(item.toString());
                str.append('\n');
            }

            return str.toString();
        }

        public CategoryData(String tag, String title, List<ToolData> items){
            this.tag = tag;
            this.title = title;
            this.items = items;
        }

        public String getTag(){
            return tag;
        }

        public void setTag(String tag){
            this.tag = tag;
        }

        public String getTitle(){
            return title;
        }

        public void setTitle(String title){
            this.title = title;
        }

        public List<ToolData> getItems(){
            return this.items;
        }

        public void setItems(List<ToolData> items){
            this.items = items;
        }
    }

    /**
     * holds category data and action
     */
    public static class EventData{
        private CategoryData categoryData;
        private String action;
        private String appName;

        public EventData(){

        }

        public EventData(CategoryData categoryData,String action){
            this.categoryData=categoryData;
            this.action=action;
        }

        public EventData(String appName,String action){
            this.appName=appName;
            this.action=action;
        }

        public void setCategoryData(CategoryData data){
            this.categoryData=data;
        }

        public CategoryData getCategoryData(){
            return this.categoryData;
        }

        public void setAction(String action){
            this.action = action;
        }

        public String getAction(){
            return this.action;
        }

        public void setAppName(String appName){
            this.appName=appName;
        }

       public String getAppName(){
           return this.appName;
       }

    }
    /**
     * Fetches the List of Apps that are supported by MGG
     */
    @ConnectorLifecycle(ConnectorLifecycle.Phase.WORKER_STARTING)
    public static void getAppsSupportedByMGG(){
        SimpleElement fRoot = null;

        try{
            //Reading the xml containing list of apps supported by MGG
            fRoot = SimpleDOMUtils.read(ToolsFetcher.class.getResource("resources/AppsSupportedByMGG.xml"));
            // Each child element's text is appended to the static list. Calling this again appends
            // duplicates, because the list is never cleared.
            for(int appsCount=0;appsCount<fRoot.getChildElements().getLength();appsCount++){
                //Retreiving the SimpleElement
                SimpleElement simpleElement=(SimpleElement)fRoot.getChildElements().get(appsCount);
                //Accessing the value of SimpleElement
                String simpleElementValue=simpleElement.getText();
                //passing the value to appsSupportedByMGGList for future use
                appsSupportedByMGGList.add(simpleElementValue);
            }

        }catch(IOException io){
            // A read failure leaves the list empty, and in MATLAB Online that filters out every
            // non-user app.
            Log.logException(io);
        }

    }

    private static UserManager getUserManager(){
        return ClientServiceRegistryFactory.getClientServiceRegistryFacade().getUserManager();
    }

    /**
     * Interface provided for the clients to handle the list of Tool that are received from getAppList and getPlotList
     */
    public interface Handler{
        /**
         * called with the fetched list of categories
         */
        abstract void handleToolList(List<CategoryData> list);
    }

    /**
     * fetches the list of licences and runs the given runnable
     * @param runnable a runnable object that needs to run once the Product Information fetching completes
     */
    public static void fetchLicensesAndExecute(final Runnable runnable){

        final MatlabWorker worker = new MatlabWorker(){
            @Override
            public Object runOnMatlabThread(){
                //executed on MATLAB thread
                getLicenseNames();
                return null;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object obj){
                //executed on EDT thread
                runnable.run();
            }
        };

        // The MATLAB round trip is used only the first time and only from the EDT. That way the
        // runnable still ends up back on the EDT. Otherwise the runnable runs on the calling
        // thread, and if licenseNames is still null it is fetched synchronously inside the build
        // methods.
        if(licenseNames == null && SwingUtilities.isEventDispatchThread()){
            worker.start();
        }else{
            runnable.run();
        }
    }

    @ConnectorLifecycle(ConnectorLifecycle.Phase.USER_LOGGED_IN)
    private static List<String> getLicenseNames(){
        // Lazily cached for the life of the class. Once fetched, entitlement changes are never
        // picked up.
        if(licenseNames == null){
            //Fetching only when licenseNames has not been fetched yet
            final String[] entitledProducts = getUserManager().getEntitledProducts().getEntitledProducts();
            final Product[] product = ProductInfoUtils.getAllProductsInfo();
            licenseNames = getLicenseInfo(entitledProducts, product);
        }
        return licenseNames;
    }

    /**
     * Using the ToolSetContents to return the list of Apps
     *
     * @return the app categories, limited to the apps supported by MGG when running in MATLAB Online
     */
    private static List<CategoryData> buildAppsList(ContributedTools contributedTools){

        //Use of the MATLABDesktop and toolStripRegistry
        MLDesktop desktop = MLDesktop.getInstance();
        TSRegistry toolStripRegistry = desktop.getToolstripRegistry();

        final TSToolSetContents toolSetContent = toolStripRegistry.getToolSetContents("apps_toolset");
        final TSToolSetContents.Tool appTool = toolSetContent.getTool("apps");
        // boolean argument true enables filtering by the apps supported by MGG
        return getAppCategories(toolStripRegistry, appTool, true);
    }

    /**
     * To generate the list of Apps which has the Category for the respective product
     * @param toolStripRegistry Object of TSRegistry
     * @param appTool Object of tool
     * @param appNameFiltering whether to keep only the apps supported by MGG
     * @return the list of categories with their apps
     */
    protected static List<CategoryData> getAppCategories(TSRegistry toolStripRegistry,TSToolSetContents.Tool appTool, boolean appNameFiltering)
    {
        // This may trigger a synchronous license fetch when the cache is still empty.
        final List<String> entitledApps = getLicenseNames();
        final List<CategoryData> mobileToolOptions = new ArrayList<CategoryData>();

        for(TSToolSetContents.Tool category : appTool.getChildren()){
            final List< TSToolSetContents.Tool> childrenApps = category.getChildren();
            // Categories without children are skipped before any CategoryData is created.
            if(childrenApps.size() <= 0){
                continue;
            }

            //preparing the list of apps related to specific product after obtaining data from the api
            final CategoryData categoryData = new CategoryData();
            // The category is added up front and removed again below if no app survives filtering,
            // so empty categories are never published.
            mobileToolOptions.add(categoryData);
            categoryData.tag = category.getName();
            categoryData.title = category.getLabel();
            categoryData.items = new ArrayList<ToolData>();
            for(TSToolSetContents.Tool app : childrenApps){
                final ToolData data = getAppData(app);
                final String productName = geProductName(toolStripRegistry,app);

                if(!Util.isMATLABOnline()){
                    categoryData.items.add(data);
                }else{
                    // In MATLAB Online an app is kept if its product is licensed or if it comes
                    // from the user's own apps toolset. With filtering enabled, its tag must also
                    // appear in the list read from AppsSupportedByMGG.xml.
                    final boolean isMobileApp = entitledApps.contains(productName) || app.getToolSetName().equals("user_apps_toolset");
                    if(appNameFiltering ? isMobileApp && appsSupportedByMGGList.contains(data.tag) : isMobileApp){
                        categoryData.items.add(data);
                    }
                }
            }

            if(categoryData.items.isEmpty()){
                mobileToolOptions.remove(categoryData);
            }
        }
        return mobileToolOptions;
    }

    public static List<CategoryData> getAppCategories(TSRegistry toolStripRegistry, TSToolSetContents.Tool appTool){
        return getAppCategories(toolStripRegistry, appTool, false);
    }
    /**
     * Returning the list of Plots from the getPlotInfoMap function
     *
     * @return Returns a list of plot categories
     */
    public static List<CategoryData> buildPlotList()
    {

      //Returns the list of license names applicable for the current instance of the login
        final List<String> entitledProducts = getLicenseNames();

        /**
         * This function returns the instance of the MLDesktop associated with
         * this JVM
         */
        MLDesktop desktop = MLDesktop.getInstance();

        /**
         * An Object that contains ToolSet and provides the list of available
         * ToolSets
         */
        TSRegistry toolStripRegistry = desktop.getToolstripRegistry();

        // loads the toolset regarding the plotting functionality
        final TSToolSetContents toolSetContent = toolStripRegistry.getToolSetContents("plot_toolset");

        /**
         * Gets the list of all the tools which fall under plots
         */
        final TSToolSetContents.Tool plotTool = toolSetContent.getTool("plots");

        // return the plotInfo map, containing several plots.
        final PlotActionHandler plotActionHandler = new PlotActionHandler(toolSetContent);
        final Map<String, PlotInfo> plotInfoMap = plotActionHandler.getPlotInfoMap();
        final Map<String, PlotInfo[]> plotMap = new LinkedHashMap<String, PlotInfo[]>();
        final List<CategoryData> mobileToolOptions = new ArrayList<CategoryData>();

        for(TSToolSetContents.Tool category : plotTool.getChildren()){

            // returns the list of other nodes(if any), contained as children of
            // the category node
            final List< TSToolSetContents.Tool> children = category.getChildren();
            // checking whether the list of childrenPlots is not empty
            if(children.size() > 0){

                // perform on all the children Plots
                int j=0;
                final CategoryData obj = new CategoryData();
                mobileToolOptions.add(obj);
                obj.tag = ToolsFetcher.getPlotFormattedTag(category.getName());
                obj.title = ToolsFetcher.getFormattedTitle(category.getLabel());
                obj.items = new ArrayList<ToolData>();
                // The array is sized to all children and indexed by j, which advances for every
                // child. Filtered-out children leave null slots at their own positions, so slots
                // stay aligned with the toolset order.
                final PlotInfo[] plotArray = new PlotInfo[children.size()];

                for(TSToolSetContents.Tool child : children){
                    final ToolData data = new ToolData();
                    data.tag = ToolsFetcher.getPlotFormattedTag(child.getName());
                    data.text = child.getLabel();
                    data.description = child.getDescription();
                    data.code = child.getCode();

                    Icon icon = child.getIcon();
                    if(icon instanceof IconSet){
                      //Naming the icons after their parent folder and file names without extension

                      Path smallPath = Paths.get(((IconSet)icon).getSmallestIcon().toString());
                      Path largePath = Paths.get(((IconSet)icon).getLargestIcon().toString());
                      String smallIconFileName = smallPath.getFileName().toString();
                      String largeIconFileName = largePath.getFileName().toString();
                      // lastIndexOf returns -1 for a file name without a '.', which makes
                      // substring throw. Icon file names are therefore expected to carry an
                      // extension.
                      smallIconFileName = smallIconFileName.substring(0,smallIconFileName.lastIndexOf("."));
                      largeIconFileName = largeIconFileName.substring(0,largeIconFileName.lastIndexOf("."));
                      // The name element two from the end is the icon's parent folder. A path with
                      // only one element would make this index -1 and throw.
                      String parentFolderName = largePath.getName(largePath.getNameCount() - 2).toString();
                      String fileStructurePrefix = "icons_"+parentFolderName+"_";
                      data.smallIcon = fileStructurePrefix + smallIconFileName;
                      data.largeIcon =fileStructurePrefix + largeIconFileName;

                    }else{
                      //No Icons
                      Log.log("Expecting the plot to have been provided with two icons.");
                    }
                    String productName = geProductName(toolStripRegistry,child);
                    if(!Util.isMATLABOnline()){
                      obj.items.add(data);
                      plotArray[j] = plotInfoMap.get(child.getName());
                    }else if(entitledProducts.contains(productName)){

                      obj.items.add(data);
                      plotArray[j] = plotInfoMap.get(child.getName());
                    }
                    // j is incremented even when the child is not added, which keeps plotArray
                    // positions matching child positions.
                    j++;
                }
                if(obj.items.isEmpty()){
                  mobileToolOptions.remove(obj);
                }else{
                  // Only categories that keep at least one plot are entered. Categories are keyed
                  // by their unformatted label, and the LinkedHashMap keeps toolset order.
                  plotMap.put(category.getLabel(), plotArray);
                }
            }
        }
        // The plots map has to be stored before the MATLAB-side listeners are started below.
        PlotUtils.setPlotsMap(plotMap);
        Matlab.whenMatlabReady(new Runnable(){
            @Override
            public void run(){
                try{
                    Matlab.mtFeval("internal.matlab.plotstab.PlotsTabListeners.getInstance", null, 0);
                }catch(Exception e){
                    Log.logException(e);
                }

            }
        });
        return mobileToolOptions;
    }

    /**
     * To fetch information about the product
     * @param productNames a string array of the licences names Name
     * @param allProductsInfo an array of products (all those installed in the environment)
     * @return the list of licenses
     */
    private static List<String> getLicenseInfo(final String[] productNames, final Product[] allProductsInfo){
        final List<String> licenseNames = new ArrayList<String>();
        // A null entitlement list is treated as "everything installed is licensed". An empty
        // array, by contrast, yields no licenses.
        if(productNames == null){
            //If there is no product names, all information about products should be returned
            for(Product product : allProductsInfo){
                licenseNames.add(product.getName());
            }
        }else{
            for(String name : Arrays.asList(productNames)){
                //Each productName is taken and then corresponding product identifier object is taken
                //to find getName()
                final ProductIdentifier pid = ProductIdentifier.get(name);
                // Entitled names with no matching ProductIdentifier are skipped silently.
                if(pid != null){
                    licenseNames.add(pid.getName());
                }
            }
        }
        return licenseNames;
    }
    /**
     * @param label the original label for the Category
     * @return the formatted label for the given Category according to the UI specifications
     */
    private static String getFormattedTitle(String label){
        // The ENGLISH locale keeps upper-casing independent of the default locale, for example the
        // Turkish dotted i.
        return label.toUpperCase(Locale.ENGLISH);
    }

    /**
     * To format the string without white spaces and replace all occurrences of '.' with '_'
     * @param label the original label provided by the App
     * @return: the formatted label
     */
    private static String getPlotFormattedTag(String label){
        final String substr = label.replace('.', '_');
        // Dots become underscores before whitespace is removed. Example: "Line.Plot area" gives
        // "plots_Line_PlotArea".
        return "plots_"+ToolsFetcher.getCamelCase(substr);
    }

    /**
     * To format the string without white spaces
     * @param inputString to be formatted
     * @return the camel case string
     */
    public static String getCamelCase(String inputString){
      char[] chArray = inputString.toCharArray();
      int unwantedSpaceCount = 0;
      for (int m=0;m<chArray.length;m++) {
          if (Character.isWhitespace(chArray[m])) {
              if (m + 1 < chArray.length) {
                  // Upper-cases the character that follows the whitespace; a trailing whitespace
                  // has no successor, so the bound check avoids running past the array.
                  // Consecutive whitespace upper-cases the second whitespace itself, which has no
                  // effect.
                  chArray[m+1] = Character.toUpperCase(chArray[m+1]);
              }
              unwantedSpaceCount++;
          }else{
              // Compacts the array in place: each kept char moves left by the number of whitespace
              // chars seen so far, so m - unwantedSpaceCount is never negative. Example: "Line
              // Plot" gives "LinePlot", because the 'P' after the space was upper-cased before
              // being moved.
              chArray[m-unwantedSpaceCount] = chArray[m] ;
          }
      }
      // The length drops by the number of whitespace chars removed, so leftover tail characters
      // are never included.
      return new String(chArray,0,chArray.length - unwantedSpaceCount);
    }

    /**
     * @param toolStripRegistry an object of TSRegistry
     * @param child an object of ToolSetContent
     * @return a string indicating the product name
     */
    private static String geProductName(TSRegistry toolStripRegistry, TSToolSetContents.Tool child){
      TSToolSet toolSet = toolStripRegistry.getToolSet(child.getToolSetName());
      return toolSet.getProductName();
    }

    /**
     * To get the encoded string
     * @param icon An object to encode
     * @return the encoded string
     */
    private static String getBase64Encoding(Icon icon){
      // The result is a data URI, for example "data:image/png;base64,iVBOR...", so the UI can use
      // it directly as an image source.
      return "data:image/png;base64," +
                java.util.Base64.getEncoder().encodeToString(getBytesFrom(getImage(icon)));
    }

    /**
     * To return the BufferedImage of the icon
     * @param icon an icon to convert into a BufferedImage
     * @return The buffered image
     */
    private static BufferedImage getImage(Icon icon){
      // Sizes are clamped to at least 1, because BufferedImage rejects a zero or negative width or
      // height.
      BufferedImage image =
          new BufferedImage(
              Math.max(1,icon.getIconWidth()),
              Math.max(1,icon.getIconHeight()),
              BufferedImage.TYPE_INT_ARGB);

      Graphics graphics = image.createGraphics();
      icon.paintIcon(new JPanel(), graphics, 0, 0);
      // Graphics are released right after painting, since this runs once per app icon.
      graphics.dispose();

      return image;
    }

    /**
     * Byte array from the buffered image
     * @param image a BufferedImage from which a sequence of bytes needed to be obtained
     * @return the bytearray of the image
     */
    private static byte[] getBytesFrom(BufferedImage image){
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      try{
          // If the PNG write fails, the exception is only logged and the partially written
          // (possibly empty) bytes are still encoded.
          ImageIO.write(image, "png", baos);
      }catch(IOException e){
          Log.logException(e);
      }

      return baos.toByteArray();
    }



}
