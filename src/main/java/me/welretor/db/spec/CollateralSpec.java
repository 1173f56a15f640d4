/*
 * Declares the collateral table for SquidB. Both ID columns are not null, and collateralID is
 * unique with replace on conflict. indexes() builds lookups on the collateral and exhibitor IDs,
 * and getFileType derives a file extension.
 */
package me.welretor.db.spec;

import android.net.Uri;

import com.yahoo.squidb.annotations.ColumnSpec;
import com.yahoo.squidb.annotations.ModelMethod;
import com.yahoo.squidb.annotations.TableModelSpec;
import com.yahoo.squidb.sql.Index;

import me.welretor.db.tables.BaseDatabaseTable;

import org.apache.commons.lang3.StringUtils;

@TableModelSpec(className = "Collateral", tableName = "collateral", tableConstraint = " unique (collateralID) on conflict replace")
public class CollateralSpec {
  public final static Uri CONTENT_URI = BaseDatabaseTable.BASE_CONTENT_URI.buildUpon().appendPath("collateral").build();

  @ColumnSpec(constraints = "not null")
  private String collateralID;
  @ColumnSpec(constraints = "not null")
  private String exhibitorID;
  private String itemId;
  private String name;
  private String file;
  private String dataUrl;
  private String previewImageUrl;



  public static Index[] indexes(){
    return new Index[]{
        Collateral.TABLE.index("collateral_id_indx", Collateral.COLLATERAL_I_D),
        Collateral.TABLE.index("collateral_exhibitor_id_indx", Collateral.EXHIBITOR_I_D)
    };
  }

  @ModelMethod
  public static String getFileType(Collateral collateral){
    String file = collateral.getFile();

    if (StringUtils.isBlank(file)){
      return "";
    }

    int extIndex = file.lastIndexOf('.');
    String extension = "";
    // Requiring at least one character after the dot keeps a trailing dot from yielding an empty
    // substring call.
    if (extIndex != -1 && file.length() > extIndex + 1) {
      extension = file.substring(extIndex + 1,file.length());
    }
    return extension;
  }
}
