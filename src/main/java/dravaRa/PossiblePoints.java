/*
 * Lists every integer grid point (i,j) with i from 1 to t1 and j from 1 to t2; toString prints one
 * "x,y" per line.
 */
package dravaRa;

import java.awt.Point;
import java.util.ArrayList;

public class PossiblePoints extends ArrayList<Point>{

	

	public PossiblePoints(int t1, int t2){
		super();
		// With i in the outer loop, (i,j) sits at position (i-1)*t2+(j-1), so get(2) in main is
		// (1,3).
		for(int i = 1; i<=t1;i++){
			for(int j=1; j<=t2; j++){
				this.add(new Point(i,j));
			}
		}		
	}
	
	@Override
	public String toString(){
		String s = "";
		for(Point p:this){
			s += p.x+","+p.y+"\n";
		}
		return s;
	}
	
	public static void main(String args[]){
		PossiblePoints p = new PossiblePoints(10,10);
		System.out.println(p);
		Point p1 = p.get(2);
		System.out.println(p.size());
		p.remove(p1);
		System.out.println(p.size());
	}
	
	
}
