/*
 * Builds a greenDAO schema in code, runs the generator, and then rewrites the generated Java text
 * so that it fits the app's static converters and typed lists. main calls createSchema first. That
 * call fills the static schema field and, through list(), the GENERIC_TYPES and GENERIC_IMPORTS
 * maps, and applyGenericTypes later reads those maps. Entity classes are generated straight into
 * the app's source tree and patched in place. DAOs are generated into a temporary folder, patched
 * by staticConverterCalls and applyGenericTypes, and copied only for entities outside GIVEN_DAOS.
 * The temporary folder is removed in a finally block whether generation succeeds or fails.
 */
package schema;

import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Index;
import org.greenrobot.greendao.generator.Property;
import org.greenrobot.greendao.generator.Schema;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The app's greenDAO schema, version 24, for greendao-generator 3.2.2.
 *
 * The 13 entities whose DAOs come with the app are declared exactly as those DAOs read and bind
 * them (columns, column names, types, keys, indexes and relations), so the generated entities fit
 * the given DAOs. The other 57 entities hold the columns that their callers use.
 *
 * Run with the app's root folder as the only argument. The entities are written into the DAO
 * package of the app (their KEEP sections are kept across runs); the DAOs are written to a
 * temporary folder, and only the DAOs that the app does not have yet are copied into the package.
 * DaoMaster and DaoSession are not copied: the app's own ones stay.
 */
public class DbSchema {

    /**
     * Handed to the Schema constructor in createSchema.
     */
    static final int SCHEMA_VERSION = 24;
    /**
     * Serves as both the Java package of every generated class and, with dots turned into slashes,
     * the relative folder that main reads from and writes to, under src/main/java and under the
     * temporary folder.
     */
    static final String PACKAGE = "com.android.vivino.databasemanager.vivinomodels";
    /**
     * Ends with a dot so that a simple class name can be appended directly; for example OTHER +
     * "WineType" gives the full name of the entity-side type.
     */
    static final String OTHER = "com.android.vivino.databasemanager.othermodels.";
    /**
     * Also ends with a dot for appending converter class names, and main uses it as a quoted
     * literal when it strips converter imports from entities.
     */
    static final String CONVERTERS = "com.android.vivino.databasemanager.converters.";

    /** Entities whose DAOs come with the app; their generated DAOs are discarded. */
    static final Set<String> GIVEN_DAOS = new HashSet<>(Arrays.asList(
            "ExpertReview", "QuickCompare", "Region", "Review", "UserVintage", "UserWineStyle",
            "WineImage", "LabelScan", "LatestReview", "UsersFbFriends", "Vintage", "VintageRanking",
            "WineStyle"));

    /**
     * The app's converters are static helpers (the given DAOs call them as such), not greenDAO
     * PropertyConverter instances. For each converter: the method that writes the column value and
     * the one that reads it.
     */
    static final Map<String, String[]> CONVERTER_METHODS = new LinkedHashMap<>();

    static {
        // The key is the converter's simple class name as it appears as a field type in a
        // generated DAO. Element 0 replaces convertToDatabaseValue and element 1 replaces
        // convertToEntityProperty. A converter used by a copied DAO but missing here makes
        // staticConverterCalls throw. UriConverter is only used by WineImage, whose DAO is in
        // GIVEN_DAOS, so its entry is never looked up.
        CONVERTER_METHODS.put("UriConverter", new String[]{"uriToString", "parseUri"});
        CONVERTER_METHODS.put("UploadStatusConverter", new String[]{"toName", "fromName"});
        CONVERTER_METHODS.put("MatchStatusConverter", new String[]{"toName", "fromName"});
        CONVERTER_METHODS.put("MatchMessageConverter", new String[]{"toName", "fromName"});
        CONVERTER_METHODS.put("RequestStatusTypeConverter", new String[]{"toName", "fromName"});
        CONVERTER_METHODS.put("UserVisibilityConverter", new String[]{"toName", "fromName"});
        CONVERTER_METHODS.put("SubscriptionNameConverter", new String[]{"toName", "fromName"});
        CONVERTER_METHODS.put("WineryReviewStatusConverter", new String[]{"toName", "fromName"});
        CONVERTER_METHODS.put("RatingsDistributionConverter", new String[]{"toJson", "fromJson"});
        CONVERTER_METHODS.put("VintageRankingItemConverter", new String[]{"toJson", "fromJson"});
        CONVERTER_METHODS.put("AddressConverter", new String[]{"toJson", "fromJson"});
        CONVERTER_METHODS.put("UserRankingConverter", new String[]{"toJson", "fromJson"});
        CONVERTER_METHODS.put("WineTypeConverter", new String[]{"toInteger", "fromInteger"});
        CONVERTER_METHODS.put("CurrencyConverter", new String[]{"toCode", "fromCode"});
        CONVERTER_METHODS.put("WineTypeListConverter", new String[]{"joinWineTypes", "parseWineTypes"});
        CONVERTER_METHODS.put("LongListConverter", new String[]{"toJson", "fromJson"});
        CONVERTER_METHODS.put("IntegerListConverter", new String[]{"toJson", "fromJson"});
        CONVERTER_METHODS.put("StringListConverter", new String[]{"toJson", "fromJson"});
    }

    /**
     * greenDAO takes a custom type by its class name only, so list properties are declared as
     * ArrayList and get their element type here (property name to the full Java type).
     */
    static final Map<String, String> GENERIC_TYPES = new LinkedHashMap<>();

    /** Element types of those lists that need an import. */
    static final Map<String, String> GENERIC_IMPORTS = new LinkedHashMap<>();

    /**
     * appRoot falls back to "../.." relative to the working directory when no argument is given,
     * and it is made canonical before any paths are derived from it. generateAll takes the DAO
     * output folder, then the entity output folder, then a test folder (null, so no tests are
     * written). Entities therefore land under javaRoot in their package subfolder, which is where
     * packageDir points.
     */
    public static void main(String[] args) throws Exception {
        File appRoot = new File(args.length > 0 ? args[0] : "../..").getCanonicalFile();
        File javaRoot = new File(appRoot, "src/main/java");
        File packageDir = new File(javaRoot, PACKAGE.replace('.', '/'));
        // The folder is created before the try block, so the finally block only ever walks a
        // folder that exists.
        Path daoTemp = Files.createTempDirectory("greendao-daos");
        try {
            // This call must come before any applyGenericTypes call, because the list() calls
            // inside it are what fill GENERIC_TYPES and GENERIC_IMPORTS.
            Schema schema = createSchema();
            new DaoGenerator().generateAll(schema, daoTemp.toString(), javaRoot.getPath(), null);

            // Entities: the @Convert marker needs a PropertyConverter class, which the app's static
            // converters are not, so it is left out together with the converter import.
            for (Entity entity : schema.getEntities()) {
                // Every schema entity is rewritten here, including those whose DAOs come with the
                // app, because all entity classes are produced by the generator.
                Path file = packageDir.toPath().resolve(entity.getClassName() + ".java");
                String text = read(file);
                // In multiline mode this matches an empty line and then an indented @Convert line
                // together with its line break, so the blank line and the annotation both go. For
                // example, a blank line followed by "    @Convert(converter =
                // ...UriConverter.class, columnType = String.class)" is removed, and the field
                // declaration moves up under the preceding member. An annotation with no blank
                // line before it, or in any other format, is left untouched.
                text = text.replaceAll("(?m)^\\R^\\s*@Convert\\(converter = [\\w.]+\\.class, columnType = \\w+\\.class\\)\\R", "");
                // Drops every import of a class from the converters package; after the annotation
                // is removed, the entity text no longer names those classes.
                text = text.replaceAll("(?m)^import " + Pattern.quote(CONVERTERS) + "\\w+;\\R", "");
                // Puts the element type on list fields, their getters, and parameters of the same
                // name.
                text = applyGenericTypes(text);
                write(file, text);
            }

            // DAOs: only those the app lacks; converter calls in the form the given DAOs use.
            Path daoPackage = daoTemp.resolve(PACKAGE.replace('.', '/'));
            // This is a second pass over the same entity list. DAOs of entities in GIVEN_DAOS stay
            // in the temporary folder and are deleted with it.
            for (Entity entity : schema.getEntities()) {
                if (GIVEN_DAOS.contains(entity.getClassName())) {
                    continue;
                }
                // getClassNameDao gives the DAO class name that the generator used for the file,
                // such as WineDao for Wine.
                String name = entity.getClassNameDao() + ".java";
                String text = staticConverterCalls(read(daoPackage.resolve(name)));
                text = applyGenericTypes(text);
                // write truncates any existing file of that name in the package, so the copied DAO
                // replaces it.
                write(packageDir.toPath().resolve(name), text);
            }
        } finally {
            // Sorting in reverse order puts each path after its parent's descendants, for example
            // ".../a/b.java" before ".../a". This way every folder is already empty when
            // File.delete reaches it.
            try (Stream<Path> walk = Files.walk(daoTemp)) {
                walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * Rewrites instance converter calls in generated DAO text into static calls. The pattern finds
     * fields of the form "private final X x = new X();". The \1 backreference requires the
     * constructed class to equal the declared type. Each field name is then mapped to its class.
     * For example, with "visibilityConverter" of type UserVisibilityConverter,
     * "visibilityConverter.convertToDatabaseValue(" becomes "UserVisibilityConverter.toName(". The
     * field declarations themselves are left in the text; only the call sites change.
     */
    static String staticConverterCalls(String text) {
        // e.g. "private final UserVisibilityConverter visibilityConverter = new UserVisibilityConverter();"
        Matcher fields = Pattern.compile("private final (\\w+) (\\w+) = new \\1\\(\\);").matcher(text);
        Map<String, String> instances = new LinkedHashMap<>();
        while (fields.find()) {
            instances.put(fields.group(2), fields.group(1));
        }
        // Because main writes the entity files before it processes any DAO, an exception thrown
        // here leaves the entities already rewritten. The temporary folder is still removed.
        for (Map.Entry<String, String> instance : instances.entrySet()) {
            String[] methods = CONVERTER_METHODS.get(instance.getValue());
            if (methods == null) {
                throw new IllegalStateException("No converter methods for " + instance.getValue());
            }
            // String.replace is literal and replaces every occurrence. The trailing dot and
            // parenthesis limit the match to method calls on that field.
            text = text.replace(instance.getKey() + ".convertToDatabaseValue(", instance.getValue() + "." + methods[0] + "(");
            text = text.replace(instance.getKey() + ".convertToEntityProperty(", instance.getValue() + "." + methods[1] + "(");
        }
        return text;
    }

    /**
     * For each list property, the raw ArrayList is replaced by its parameterized type in two
     * places: where the property name follows it (field, setter and constructor parameters, local
     * variables) and where a getter follows it. Example: "wine_types" maps to
     * "ArrayList<WineType>", and the getter prefix is "getWine_types(". So "ArrayList wine_types"
     * becomes "ArrayList<WineType> wine_types". The names passed to list() contain only letters
     * and underscores, so they act as literal text inside the pattern.
     */
    static String applyGenericTypes(String text) {
        for (Map.Entry<String, String> generic : GENERIC_TYPES.entrySet()) {
            String name = generic.getKey();
            String capitalized = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            // quoteReplacement makes the stored type literal in the replacement string, so $1 is
            // the only group reference, and it puts the matched name back.
            text = text.replaceAll("\\bArrayList (" + name + ")\\b", Matcher.quoteReplacement(generic.getValue()) + " $1");
            text = text.replaceAll("\\bArrayList (get" + capitalized + "\\()", Matcher.quoteReplacement(generic.getValue()) + " $1");
        }
        // An import is added only when the text actually uses the element type in angle brackets
        // and does not import it yet. The import is inserted directly after "import
        // java.util.ArrayList;", so if that exact line is absent, nothing is added. Long, Integer
        // and String never reach this map, because list() only records element types that contain
        // a dot.
        for (Map.Entry<String, String> generic : GENERIC_IMPORTS.entrySet()) {
            String importLine = "import " + generic.getValue() + ";";
            if (text.contains("<" + generic.getKey() + ">") && !text.contains(importLine)) {
                text = text.replace("import java.util.ArrayList;", "import java.util.ArrayList;\n" + importLine);
            }
        }
        return text;
    }

    /**
     * Generated files are read as UTF-8, the same charset used by write.
     */
    static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /**
     * Files.write with no options creates the file or truncates an existing one before writing.
     */
    static void write(Path file, String text) throws IOException {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------------------------------------

    static Schema schema;

    /**
     * Reads the static schema field, so it may only be called after createSchema has assigned that
     * field.
     */
    static Entity entity(String name) {
        Entity entity = schema.addEntity(name);
        return entity;
    }

    /** Server key: "id" in column ID. */
    static Property serverId(Entity entity) {
        // Not autoincrement, so the key value has to be set by the caller. The Property is
        // returned so that relations can reuse it; User's key, for example, is also the foreign
        // key of its premiumSubscription and userRelationship relations.
        return entity.addLongProperty("id").primaryKey().getProperty();
    }

    /** Local key: "local_id" in column LOCAL_ID, given by the database. */
    static Property localId(Entity entity) {
        // Entities keyed this way (Review, UserVintage, LabelScan, Place) may carry the server
        // value in a separate "id" property.
        return entity.addLongProperty("local_id").primaryKey().autoincrement().getProperty();
    }

    /**
     * The column is stored as a String. In the entity it is exposed as a class from OTHER and
     * translated by a converter from CONVERTERS. That converter's name must also be a key of
     * CONVERTER_METHODS whenever the entity's DAO is generated and copied.
     */
    static Property.PropertyBuilder text(Entity entity, String name, String type, String converter) {
        return entity.addStringProperty(name).customType(OTHER + type, CONVERTERS + converter);
    }

    /**
     * Besides adding the column, this records the generic element type for applyGenericTypes. A
     * dotted element type has its simple name kept for the declaration and its full name
     * registered for import. Example: OTHER + "WineType" puts "WineType" mapped to the full name
     * into GENERIC_IMPORTS, and "wine_types" mapped to "ArrayList<WineType>" into GENERIC_TYPES.
     * Entries are keyed by property name alone, so two list properties with the same name would
     * share one entry.
     */
    static Property.PropertyBuilder list(Entity entity, String name, String elementType, String converter) {
        if (elementType.contains(".")) {
            GENERIC_IMPORTS.put(elementType.substring(elementType.lastIndexOf('.') + 1), elementType);
            elementType = elementType.substring(elementType.lastIndexOf('.') + 1);
        }
        GENERIC_TYPES.put(name, "ArrayList<" + elementType + ">");
        return entity.addStringProperty(name).customType("java.util.ArrayList", CONVERTERS + converter);
    }

    /**
     * A String column holding whatever CurrencyConverter.toCode produces, read back through
     * fromCode in copied DAOs.
     */
    static Property.PropertyBuilder currency(Entity entity, String name) {
        return entity.addStringProperty(name).customType("java.util.Currency", CONVERTERS + "CurrencyConverter");
    }

    /**
     * Unlike text(), the stored column is an int. WineTypeConverter maps it through toInteger and
     * fromInteger.
     */
    static Property.PropertyBuilder wineType(Entity entity, String name) {
        return entity.addIntProperty(name).customType(OTHER + "WineType", CONVERTERS + "WineTypeConverter");
    }

    /**
     * Properties enter the index in argument order, which becomes the column order of the
     * composite index. With unique set, each combination of values may occur only once.
     */
    static void index(Entity entity, boolean unique, Property... properties) {
        Index index = new Index();
        for (Property property : properties) {
            index.addProperty(property);
        }
        if (unique) {
            index.makeUnique();
        }
        entity.addIndex(index);
    }

    /**
     * The static field is assigned first because entity() reads it. All entities are declared
     * before any relation, since each relation needs Property objects from both sides. Calling
     * this again replaces the schema, while the generic maps only gain or overwrite entries.
     */
    static Schema createSchema() {
        schema = new Schema(SCHEMA_VERSION, PACKAGE);
        // Keep sections let hand-written code in generated entities survive regeneration. Active
        // entities hold a DaoSession and resolve their relations lazily through it.
        schema.enableKeepSectionsByDefault();
        schema.enableActiveEntitiesByDefault();

        // ----- entities, in alphabetical order; relations follow below -----

        Entity activity = entity("Activity");
        serverId(activity);

        Entity activityStatistics = entity("ActivityStatistics");
        serverId(activityStatistics);

        Entity badges = entity("Badges");
        serverId(badges);

        Entity cellarAction = entity("CellarAction");
        // Keyed by vintage_id, so Vintage can point here with its own id (the cellarAction
        // relation below) without a separate foreign key column.
        cellarAction.addLongProperty("vintage_id").primaryKey();
        cellarAction.addIntProperty("available").notNull();

        Entity cellarHistory = entity("CellarHistory");
        serverId(cellarHistory);
        cellarHistory.addLongProperty("cellar_id");
        cellarHistory.addLongProperty("local_cellar_id").index();
        cellarHistory.addStringProperty("type");
        cellarHistory.addIntProperty("count");
        cellarHistory.addDateProperty("date");

        Entity communityReview = entity("CommunityReview");
        localId(communityReview);
        communityReview.addLongProperty("reviewId").notNull().index();
        Property communityReviewWineId = communityReview.addLongProperty("wineId").notNull().index().getProperty();

        Entity correctionComment = entity("CorrectionComment");
        serverId(correctionComment);

        Entity corrections = entity("Corrections");
        // Keyed by userVintageId, so UserVintage's local key doubles as the foreign key of its
        // local_corrections relation.
        corrections.addLongProperty("userVintageId").primaryKey();
        corrections.addStringProperty("country");

        Entity country = entity("Country");
        // A String primary key; Country, DbCurrency, ItemCount and WineImage are all keyed by text
        // this way.
        country.addStringProperty("code").primaryKey().notNull();
        country.addStringProperty("name");
        country.addIntProperty("wines_count");

        Entity dbCurrency = entity("DbCurrency");
        dbCurrency.addStringProperty("code").primaryKey().notNull();

        Entity drinkingWindow = entity("DrinkingWindow");
        // addIdProperty gives a Long "id" primary key stored in column _id, which differs from the
        // ID column that serverId creates.
        drinkingWindow.addIdProperty();

        Entity event = entity("Event");
        serverId(event);

        Entity expertReview = entity("ExpertReview");
        serverId(expertReview);
        expertReview.addIntProperty("points").index();
        Property expertReviewVintageId = expertReview.addLongProperty("vintageId").notNull().index().getProperty();
        Property expertReviewExpertId = expertReview.addLongProperty("expertId").notNull().getProperty();

        Entity expertReviewer = entity("ExpertReviewer");
        serverId(expertReviewer);

        Entity followFriendsChangelog = entity("FollowFriendsChangelog");
        serverId(followFriendsChangelog);

        Entity followingReview = entity("FollowingReview");
        localId(followingReview);
        Property followingReviewReviewId = followingReview.addLongProperty("reviewId").notNull().index().getProperty();
        Property followingReviewWineId = followingReview.addLongProperty("wineId").notNull().index().getProperty();

        Entity food = entity("Food");
        serverId(food);
        food.addStringProperty("name");

        Entity foodToWine = entity("FoodToWine");
        foodToWine.addIdProperty();
        foodToWine.addLongProperty("foodId").index();
        foodToWine.addLongProperty("wineId").index();

        Entity foodToWineStyle = entity("FoodToWineStyle");
        foodToWineStyle.addIdProperty();
        foodToWineStyle.addLongProperty("foodId").index();
        foodToWineStyle.addLongProperty("styleId").index();

        Entity grape = entity("Grape");
        serverId(grape);
        grape.addStringProperty("name");
        grape.addIntProperty("wines_count");

        Entity grapeToCorrections = entity("GrapeToCorrections");
        grapeToCorrections.addIdProperty();
        grapeToCorrections.addLongProperty("grapeId");
        grapeToCorrections.addLongProperty("userVintageId").index();

        Entity grapeToCountry = entity("GrapeToCountry");
        grapeToCountry.addIdProperty();
        grapeToCountry.addLongProperty("grapeId");
        grapeToCountry.addStringProperty("countryCode").index();

        Entity grapeToRegion = entity("GrapeToRegion");
        grapeToRegion.addIdProperty();
        grapeToRegion.addLongProperty("grapeId");
        grapeToRegion.addLongProperty("regionId").index();

        Entity grapeToWine = entity("GrapeToWine");
        grapeToWine.addIdProperty();
        grapeToWine.addLongProperty("grapeId");
        grapeToWine.addLongProperty("wineId").index();

        Entity grapeToWineStyle = entity("GrapeToWineStyle");
        grapeToWineStyle.addIdProperty();
        grapeToWineStyle.addBooleanProperty("typically");
        grapeToWineStyle.addLongProperty("grapeId").notNull();
        grapeToWineStyle.addLongProperty("styleId").notNull().index();

        Entity helpfulReview = entity("HelpfulReview");
        serverId(helpfulReview);

        Entity itemCount = entity("ItemCount");
        itemCount.addStringProperty("itemName").primaryKey().notNull();
        itemCount.addIntProperty("itemCount").notNull();

        Entity keyword = entity("Keyword");
        serverId(keyword);

        Entity labelScan = entity("LabelScan");
        localId(labelScan);
        // The server value is kept apart from the local key and must be unique when present; the
        // same layout is used in Review and UserVintage.
        labelScan.addLongProperty("id").unique();
        labelScan.addStringProperty("processing_id").unique();
        text(labelScan, "upload_status", "UploadStatus", "UploadStatusConverter");
        text(labelScan, "match_status", "MatchStatus", "MatchStatusConverter");
        text(labelScan, "match_message", "MatchMessage", "MatchMessageConverter");
        labelScan.addLongProperty("user_id").notNull();
        labelScan.addLongProperty("location_id");
        // Kept in locals because the relations section uses them as foreign keys into Vintage,
        // UserVintage and WineImage.
        Property labelScanVintageId = labelScan.addLongProperty("vintage_id").getProperty();
        Property labelScanUserVintageId = labelScan.addLongProperty("user_vintage_id").getProperty();
        // A String, because WineImage is keyed by its String location.
        Property labelScanImageId = labelScan.addStringProperty("image_id").getProperty();

        Entity lastActivity = entity("LastActivity");
        serverId(lastActivity);
        lastActivity.addStringProperty("verb");
        lastActivity.addDateProperty("occurredAt");

        Entity latestReview = entity("LatestReview");
        localId(latestReview);
        Property latestReviewWineId = latestReview.addLongProperty("wineId").notNull().index().getProperty();
        Property latestReviewReviewId = latestReview.addLongProperty("reviewId").notNull().index().getProperty();

        Entity lightWinery = entity("LightWinery");
        serverId(lightWinery);
        lightWinery.addStringProperty("name");
        lightWinery.addStringProperty("region");
        lightWinery.addStringProperty("country");

        Entity merchant = entity("Merchant");
        serverId(merchant);
        merchant.addStringProperty("name");
        merchant.addStringProperty("description");
        merchant.addStringProperty("country");
        merchant.addStringProperty("state");
        merchant.addIntProperty("status");
        merchant.addDateProperty("created");
        Property merchantImageId = merchant.addStringProperty("image_id").getProperty();

        Entity mixpanelTweak = entity("MixpanelTweak");
        serverId(mixpanelTweak);

        Entity notification = entity("Notification");
        serverId(notification);
        notification.addLongProperty("activityId");
        notification.addLongProperty("userId");
        notification.addStringProperty("originalMessage");
        notification.addStringProperty("activityType");
        notification.addBooleanProperty("read");
        notification.addBooleanProperty("unread");

        Entity otherFollowers = entity("OtherFollowers");
        serverId(otherFollowers);

        Entity place = entity("Place");
        localId(place);
        place.addLongProperty("id");
        place.addStringProperty("name");

        Entity premiumSubscription = entity("PremiumSubscription");
        serverId(premiumSubscription);
        text(premiumSubscription, "name", "SubscriptionName", "SubscriptionNameConverter");

        Entity price = entity("Price");
        price.addIdProperty();
        price.addDoubleProperty("amount").notNull();
        price.addDateProperty("expires_at");
        currency(price, "currency");
        price.addLongProperty("bottle_type_id").notNull();
        price.addIntProperty("bottle_quantity").notNull();
        // Foreign key of the local_location relation to Place.
        Property priceLocationId = price.addLongProperty("locationId").getProperty();

        Entity priceAvailability = entity("PriceAvailability");
        priceAvailability.addLongProperty("vintage_id").primaryKey();
        priceAvailability.addStringProperty("year");
        priceAvailability.addIntProperty("retail_prices_count").notNull();
        priceAvailability.addFloatProperty("retail_prices_minimum").notNull();
        priceAvailability.addFloatProperty("retail_prices_median").notNull();
        priceAvailability.addFloatProperty("retail_vc_prices_discounted_from_price").notNull();
        priceAvailability.addFloatProperty("retail_vc_prices_minimum").notNull();
        priceAvailability.addFloatProperty("retail_vc_prices_preferred").notNull();
        priceAvailability.addFloatProperty("user_prices_median").notNull();
        currency(priceAvailability, "currency");

        Entity quickCompare = entity("QuickCompare");
        quickCompare.addIdProperty();
        // Both foreign keys are unique, so each user vintage and each label scan belongs to at
        // most one QuickCompare row.
        Property quickCompareUserVintageId = quickCompare.addLongProperty("user_vintage_id").unique().getProperty();
        Property quickCompareLabelId = quickCompare.addLongProperty("label_id").unique().getProperty();
        quickCompare.addDateProperty("createdOn").notNull();

        Entity ranking = entity("Ranking");
        ranking.addIdProperty();

        Entity region = entity("Region");
        serverId(region);
        region.addStringProperty("name");
        region.addStringProperty("seo_name");
        region.addIntProperty("sub_regions_count");
        region.addIntProperty("wineries_count");
        region.addStringProperty("country");
        // The two winery keys lead to the same target entity; the relation names given below keep
        // them apart.
        Property regionBestRatedWineryId = region.addLongProperty("best_rated_winery_id").getProperty();
        Property regionLargestWineryId = region.addLongProperty("largest_winery_id").getProperty();
        Property regionBackgroundImageId = region.addStringProperty("background_image_id").getProperty();

        Entity review = entity("Review");
        localId(review);
        review.addLongProperty("id").unique();
        review.addFloatProperty("rating").notNull().index();
        review.addStringProperty("note");
        review.addStringProperty("language");
        review.addDateProperty("created_at").notNull().index();
        review.addLongProperty("user_vintage_id").unique();
        Property reviewUserId = review.addLongProperty("userId").getProperty();
        Property reviewVintageId = review.addLongProperty("vintageId").getProperty();
        Property reviewActivityId = review.addLongProperty("activityId").getProperty();

        Entity topList = entity("TopList");
        serverId(topList);

        Entity user = entity("User");
        Property userId = serverId(user);
        Property userImageId = user.addStringProperty("image_id").getProperty();
        user.addStringProperty("alias");
        user.addStringProperty("website");
        user.addStringProperty("bio");
        user.addBooleanProperty("is_featured");
        text(user, "visibility", "UserVisibility", "UserVisibilityConverter");
        text(user, "address", "Address", "AddressConverter");
        text(user, "ranking", "UserRanking", "UserRankingConverter");
        user.addIntProperty("badges_count");
        user.addIntProperty("following_count");
        user.addIntProperty("followers_count");
        user.addIntProperty("ratings_count");
        Property userLastActivityId = user.addLongProperty("lastActivityId").getProperty();

        Entity userContext = entity("UserContext");
        serverId(userContext);

        Entity userRelationship = entity("UserRelationship");
        serverId(userRelationship);
        userRelationship.addBooleanProperty("is_followed_by_me");
        userRelationship.addBooleanProperty("is_following_me");

        Entity userVintage = entity("UserVintage");
        // The returned key is kept because it is also the foreign key of the relation to
        // Corrections.
        Property userVintageLocalId = localId(userVintage);
        userVintage.addLongProperty("id").unique();
        userVintage.addLongProperty("label_id");
        Property userVintageVintageId = userVintage.addLongProperty("vintage_id").index().getProperty();
        Property userVintageImageId = userVintage.addStringProperty("image_id").getProperty();
        // Unique, so a price row is linked to at most one user vintage; review_id below is unique
        // for the same reason.
        Property userVintagePriceId = userVintage.addLongProperty("price_id").unique().getProperty();
        Property userVintageScanLocationId = userVintage.addLongProperty("scan_location_id").index().getProperty();
        userVintage.addDateProperty("created_at").notNull();
        userVintage.addIntProperty("cellar_count").notNull();
        userVintage.addStringProperty("personal_note").index();
        userVintage.addBooleanProperty("wishlisted").notNull().index();
        Property userVintageReviewId = userVintage.addLongProperty("review_id").unique().getProperty();
        Property userVintageDrinkingWindowId = userVintage.addLongProperty("drinking_window_id").getProperty();
        Property userVintageLocalLabelId = userVintage.addLongProperty("local_label_id").getProperty();

        Entity userWineStyle = entity("UserWineStyle");
        serverId(userWineStyle);
        Property userWineStyleStyleId = userWineStyle.addLongProperty("style_id").notNull().index().getProperty();
        Property userWineStyleLevelId = userWineStyle.addLongProperty("level_id").getProperty();
        Property userWineStyleUserId = userWineStyle.addLongProperty("user_id").notNull().index().getProperty();
        userWineStyle.addIntProperty("ratings_count").notNull().index();
        userWineStyle.addFloatProperty("ratings_average").notNull().index();
        Property userWineStyleCountryRankingId = userWineStyle.addLongProperty("ranking_country_id").getProperty();
        Property userWineStyleFriendsRankingId = userWineStyle.addLongProperty("ranking_friends_id").getProperty();
        // Combined with the separate single-column indexes, this makes each style and user pair
        // occur at most once.
        index(userWineStyle, true, userWineStyleStyleId, userWineStyleUserId);

        Entity usersFbFriends = entity("UsersFbFriends");
        // Unlike the other addIdProperty calls, this one adds autoincrement, so deleted ids are
        // not reused.
        usersFbFriends.addIdProperty().autoincrement();
        usersFbFriends.addLongProperty("user_id");
        usersFbFriends.addLongProperty("friend_soltatorId").unique();
        usersFbFriends.addLongProperty("friend_facebookId");
        usersFbFriends.addStringProperty("alias");
        usersFbFriends.addStringProperty("icon_url");
        usersFbFriends.addBooleanProperty("is_soltator_member");
        usersFbFriends.addBooleanProperty("is_following");
        text(usersFbFriends, "request_status", "RequestStatusType", "RequestStatusTypeConverter");
        usersFbFriends.addIntProperty("no_of_followers");
        usersFbFriends.addIntProperty("no_of_following");
        text(usersFbFriends, "visibility", "UserVisibility", "UserVisibilityConverter");
        usersFbFriends.addIntProperty("wine_rating");
        usersFbFriends.addStringProperty("request_id");
        usersFbFriends.addBooleanProperty("new_friend");
        usersFbFriends.addBooleanProperty("follower_request_status");
        usersFbFriends.addIntProperty("screen");
        usersFbFriends.addStringProperty("bio");
        usersFbFriends.addBooleanProperty("featured");
        text(usersFbFriends, "premium_name", "SubscriptionName", "SubscriptionNameConverter");
        usersFbFriends.addDateProperty("valid_until");
        Property usersFbFriendsBackgroundImageUrl = usersFbFriends.addStringProperty("background_image_url").getProperty();
        Property usersFbFriendsLastActivityId = usersFbFriends.addLongProperty("lastActivityId").getProperty();

        Entity vintage = entity("Vintage");
        // A non-null key that is not autoincrement. It also serves as the foreign key for four
        // shared-key relations: priceAvailability, local_statistics, vintageRanking and
        // cellarAction.
        Property vintageId = vintage.addLongProperty("id").primaryKey().notNull().getProperty();
        vintage.addStringProperty("seo_name");
        vintage.addStringProperty("year");
        vintage.addStringProperty("name").index();
        vintage.addStringProperty("description");
        Property vintageImageId = vintage.addStringProperty("image_id").getProperty();
        // Indexed and non-null because Wine's vintageList to-many relation looks vintages up by
        // this column.
        Property vintageWineId = vintage.addLongProperty("wine_id").notNull().index().getProperty();
        Property vintageDrinkingWindowId = vintage.addLongProperty("drinking_window_id").getProperty();
        Property vintageVerifiedPriceId = vintage.addLongProperty("verified_price_id").getProperty();
        text(vintage, "ratings_distribution", "RatingsDistribution", "RatingsDistributionConverter");

        Entity vintageRanking = entity("VintageRanking");
        vintageRanking.addLongProperty("id").primaryKey().notNull();
        text(vintageRanking, "region", "VintageRankingItem", "VintageRankingItemConverter");
        text(vintageRanking, "country", "VintageRankingItem", "VintageRankingItemConverter");
        text(vintageRanking, "global", "VintageRankingItem", "VintageRankingItemConverter");
        text(vintageRanking, "winery", "VintageRankingItem", "VintageRankingItemConverter");

        Entity vintageReview = entity("VintageReview");
        vintageReview.addIdProperty();
        Property vintageReviewVintageId = vintageReview.addLongProperty("vintageId").notNull().index().getProperty();
        Property vintageReviewReviewId = vintageReview.addLongProperty("reviewId").notNull().index().getProperty();

        Entity vintageStatistics = entity("VintageStatistics");
        serverId(vintageStatistics);
        vintageStatistics.addIntProperty("ratings_count");
        vintageStatistics.addFloatProperty("ratings_average");

        Entity vintageTopListRanking = entity("VintageTopListRanking");
        serverId(vintageTopListRanking);

        Entity volume = entity("Volume");
        serverId(volume);
        volume.addStringProperty("name");
        volume.addStringProperty("short_name");

        Entity wine = entity("Wine");
        Property wineId = serverId(wine);
        wine.addStringProperty("name");
        wineType(wine, "type_id");
        Property wineWineryId = wine.addLongProperty("winery_id").getProperty();
        Property wineRegionId = wine.addLongProperty("region_id").getProperty();
        Property wineStyleId = wine.addLongProperty("style_id").getProperty();

        Entity wineExplorerSearch = entity("WineExplorerSearch");
        wineExplorerSearch.addIdProperty();
        wineExplorerSearch.addDateProperty("created_at");
        list(wineExplorerSearch, "wine_types", OTHER + "WineType", "WineTypeListConverter");
        wineExplorerSearch.addFloatProperty("average_rating");
        wineExplorerSearch.addFloatProperty("price_range_minimum");
        wineExplorerSearch.addFloatProperty("price_range_maximum");
        currency(wineExplorerSearch, "currency");
        list(wineExplorerSearch, "wine_style_ids", "Long", "LongListConverter");
        list(wineExplorerSearch, "grape_ids", "Long", "LongListConverter");
        list(wineExplorerSearch, "country_codes", "String", "StringListConverter");
        list(wineExplorerSearch, "food_pairing_ids", "Long", "LongListConverter");
        list(wineExplorerSearch, "wine_years", "Integer", "IntegerListConverter");

        Entity wineImage = entity("WineImage");
        wineImage.addStringProperty("location").primaryKey().notNull();
        // Adds 13 Uri-typed columns. The names must match the columns that the given WineImage DAO
        // reads and binds.
        for (String name : new String[]{"variation_large", "variation_small_quare", "variation_medium",
                "variation_medium_square", "bottle_large", "bottle_medium", "bottle_medium_square",
                "bottle_small", "bottle_small_square", "label_large", "label_medium",
                "label_medium_square", "label_small_square"}) {
            // Built without text(), because the entity type is android.net.Uri rather than a class
            // from OTHER.
            wineImage.addStringProperty(name).customType("android.net.Uri", CONVERTERS + "UriConverter");
        }

        Entity wineSearchHistory = entity("WineSearchHistory");
        serverId(wineSearchHistory);

        Entity wineStatistics = entity("WineStatistics");
        serverId(wineStatistics);

        Entity wineStyle = entity("WineStyle");
        serverId(wineStyle);
        wineStyle.addStringProperty("seo_name");
        wineStyle.addStringProperty("regional_name");
        wineStyle.addStringProperty("varietal_name");
        wineStyle.addStringProperty("name");
        wineStyle.addStringProperty("blurb");
        wineStyle.addStringProperty("description");
        wineStyle.addIntProperty("body");
        wineStyle.addStringProperty("body_description");
        wineStyle.addIntProperty("acidity");
        wineStyle.addStringProperty("acidity_description");
        wineStyle.addStringProperty("country");
        wineType(wineStyle, "wine_type_id");
        Property wineStyleRegionId = wineStyle.addLongProperty("region_id").getProperty();

        Entity wineStyleFacts = entity("WineStyleFacts");
        wineStyleFacts.addIdProperty();
        wineStyleFacts.addLongProperty("styleId").index();
        wineStyleFacts.addStringProperty("fact");

        Entity wineStyleLevel = entity("WineStyleLevel");
        serverId(wineStyleLevel);
        wineStyleLevel.addIntProperty("thresholds_ratings_count");

        Entity wineStyleLevelUp = entity("WineStyleLevelUp");
        serverId(wineStyleLevelUp);

        Entity wineStyleRelated = entity("WineStyleRelated");
        // This entity has no primary key property. It serves only as the join table for
        // WineStyle's self relation, with its unique index allowing each style and related pair
        // once.
        Property wineStyleRelatedStyleId = wineStyleRelated.addLongProperty("style_id").getProperty();
        Property wineStyleRelatedRelatedId = wineStyleRelated.addLongProperty("related_id").getProperty();
        index(wineStyleRelated, true, wineStyleRelatedStyleId, wineStyleRelatedRelatedId);

        Entity winery = entity("Winery");
        serverId(winery);
        winery.addStringProperty("name");
        text(winery, "review_status", "WineryReviewStatus", "WineryReviewStatusConverter");

        Entity wineryReview = entity("WineryReview");
        wineryReview.addIdProperty();
        Property wineryReviewVintageId = wineryReview.addLongProperty("vintageId").notNull().index().getProperty();
        Property wineryReviewReviewId = wineryReview.addLongProperty("reviewId").notNull().index().getProperty();

        Entity wineryStatistics = entity("WineryStatistics");
        serverId(wineryStatistics);

        // ----- relations -----

        expertReview.addToOne(expertReviewer, expertReviewExpertId, "expertReviewer");

        // addToOne(target, fk, name) places the foreign key in the source entity. Image relations
        // use a String image_id against WineImage's String location key.
        labelScan.addToOne(wineImage, labelScanImageId, "wineImage");
        labelScan.addToOne(userVintage, labelScanUserVintageId, "userVintage");
        labelScan.addToOne(vintage, labelScanVintageId, "vintage");

        latestReview.addToOne(review, latestReviewReviewId, "review");
        latestReview.addToOne(wine, latestReviewWineId, "wine");

        merchant.addToOne(wineImage, merchantImageId, "wineImage");

        price.addToOne(place, priceLocationId, "local_location");

        quickCompare.addToOne(userVintage, quickCompareUserVintageId, "userVintage");
        quickCompare.addToOne(labelScan, quickCompareLabelId, "labelScan");

        region.addToOne(winery, regionBestRatedWineryId, "bestRatedWinery");
        region.addToOne(winery, regionLargestWineryId, "largestWinery");
        region.addToOne(wineImage, regionBackgroundImageId, "wineImage");

        review.addToOne(vintage, reviewVintageId, "review_vintage");
        review.addToOne(user, reviewUserId, "review_user");
        review.addToOne(activity, reviewActivityId, "review_activity");

        user.addToOne(wineImage, userImageId, "wineImage");
        // User's own key is reused as the foreign key, so the related row must have the same id as
        // the user; userRelationship below works the same way.
        user.addToOne(premiumSubscription, userId, "premiumSubscription");
        user.addToOne(userRelationship, userId, "userRelationship");
        user.addToOne(lastActivity, userLastActivityId, "lastActivity");

        userVintage.addToOne(drinkingWindow, userVintageDrinkingWindowId, "drinkingWindow");
        userVintage.addToOne(wineImage, userVintageImageId, "wineImage");
        userVintage.addToOne(review, userVintageReviewId, "local_review");
        userVintage.addToOne(price, userVintagePriceId, "local_price");
        userVintage.addToOne(corrections, userVintageLocalId, "local_corrections");
        userVintage.addToOne(vintage, userVintageVintageId, "local_vintage");
        userVintage.addToOne(labelScan, userVintageLocalLabelId, "labelScan");
        userVintage.addToOne(place, userVintageScanLocationId, "place");

        userWineStyle.addToOne(wineStyle, userWineStyleStyleId, "wineStyle");
        userWineStyle.addToOne(wineStyleLevel, userWineStyleLevelId, "wineStyleLevel");
        // Both rankings target Ranking through different foreign keys; the distinct names give
        // them separate getters.
        userWineStyle.addToOne(ranking, userWineStyleCountryRankingId, "countryRanking");
        userWineStyle.addToOne(ranking, userWineStyleFriendsRankingId, "friendsRanking");
        userWineStyle.addToOne(user, userWineStyleUserId, "user");

        usersFbFriends.addToOne(wineImage, usersFbFriendsBackgroundImageUrl, "backgroundImage");
        usersFbFriends.addToOne(lastActivity, usersFbFriendsLastActivityId, "lastActivity");

        vintage.addToOne(priceAvailability, vintageId, "priceAvailability");
        vintage.addToOne(wineImage, vintageImageId, "wineImage");
        vintage.addToOne(price, vintageVerifiedPriceId, "local_verified_price");
        vintage.addToOne(drinkingWindow, vintageDrinkingWindowId, "drinkingWindow");
        vintage.addToOne(vintageStatistics, vintageId, "local_statistics");
        vintage.addToOne(vintageRanking, vintageId, "vintageRanking");
        vintage.addToOne(wine, vintageWineId, "local_wine");
        vintage.addToOne(cellarAction, vintageId, "cellarAction");
        // A plain to-many relation: the expert reviews are those whose vintageId equals this
        // vintage's key.
        vintage.addToMany(expertReview, expertReviewVintageId, "expertReviewList");
        vintage.addToMany(userVintage, userVintageVintageId, "userVintageList");
        // A to-many relation through a join entity: WineryReview rows pair a vintageId with a
        // reviewId, and setName fixes the getter name as getWineryReviews. reviewList uses
        // VintageReview in the same way.
        vintage.addToMany(review, wineryReview, wineryReviewVintageId, wineryReviewReviewId).setName("wineryReviews");
        vintage.addToMany(review, vintageReview, vintageReviewVintageId, vintageReviewReviewId).setName("reviewList");

        wine.addToOne(winery, wineWineryId, "local_winery");
        wine.addToOne(region, wineRegionId, "local_region");
        wine.addToOne(wineStyle, wineStyleId, "wineStyle");
        // Wine's own key doubles as the key of the related LightWinery row.
        wine.addToOne(lightWinery, wineId, "lightWinery");
        wine.addToMany(vintage, vintageWineId, "vintageList");
        // Reviews reach a wine through FollowingReview rows that hold wineId and reviewId.
        wine.addToMany(review, followingReview, followingReviewWineId, followingReviewReviewId).setName("followingReviews");

        wineStyle.addToOne(region, wineStyleRegionId, "local_region");
        // A relation from WineStyle to itself: style_id holds the source style and related_id the
        // related one.
        wineStyle.addToMany(wineStyle, wineStyleRelated, wineStyleRelatedStyleId, wineStyleRelatedRelatedId).setName("wineStyleList");

        // Returns the same object that is also held in the static field.
        return schema;
    }
}
