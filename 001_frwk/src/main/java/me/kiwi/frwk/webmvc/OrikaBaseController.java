package me.kiwi.frwk.webmvc;

import ma.glasnost.orika.MapperFacade;

import me.kiwi.common.BaseController;
import me.kiwi.core.Out;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;

public class OrikaBaseController extends BaseController{

	@Autowired
	protected MapperFacade mapperFacade;
	
	/**
	 * 分页数据 封装
	 * @param list
	 * @param clazz
	 * @return
	 */
	protected <T> Out wrapper(Page<?> list, Class<T> clazz) {
		// Maps each element of the page into clazz with Orika. Page.map keeps the paging metadata,
		// such as the total and the page number.
		return render(list.map(po -> { return mapperFacade.map(po, clazz);}));
	}

	/**
	 * 单个实体 封装
	 * @param po
	 * @param clazz
	 * @param <P>
	 * @param <T>
	 * @return
	 */
	protected <P,T> Out wrapper(P po, Class<T> clazz) {
		return render(mapperFacade.map(po, clazz));
	}
}
