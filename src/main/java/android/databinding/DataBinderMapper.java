package android.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Glue for the data binding runtime 1.3.1, which expects the app to hold this class and creates it
 * itself: that instance asks the app's DataBinderMapperImpl and the mappers it depends on. A
 * subclass that overrides nothing maps no layout.
 */
public class DataBinderMapper {
    /** The support library's minimum SDK; from 14 on the runtime keeps bindings in view tags. */
    static final int TARGET_MIN_SDK = 14;

    private List<DataBinderMapper> mappers;

    private List<DataBinderMapper> mappers() {
        if (mappers == null) {
            mappers = new ArrayList<>();
            if (getClass() == DataBinderMapper.class) {
                DataBinderMapper app = new ch.dorvovel.discharge.DataBinderMapperImpl();
                mappers.add(app);
                mappers.addAll(app.collectDependencies());
            }
        }
        return mappers;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(component, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(component, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    public int getLayoutId(String tag) {
        for (DataBinderMapper mapper : mappers()) {
            int layoutId = mapper.getLayoutId(tag);
            if (layoutId != 0) {
                return layoutId;
            }
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        for (DataBinderMapper mapper : mappers()) {
            String name = mapper.convertBrIdToString(id);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
