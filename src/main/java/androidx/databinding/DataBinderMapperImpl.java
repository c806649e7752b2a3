package androidx.databinding;

/**
 * The mapper DataBindingUtil creates by this name. The data-binding compiler normally generates it;
 * it hands every layout lookup to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Every layout lookup goes to the mappers added here; this app adds only its own.
        addMapper(new com.jalnoria.eber.driver.DataBindingMapper());
    }
}
